/*
 * Tracks per-uri cache state (status, file name, downloaded flag and saved position) in an
 * access-ordered LinkedHashMap bounded by capacity. It stores that state in a versioned binary
 * format through write and read, which mirror each other. Reads and changes synchronize on the map
 * object. setProgress tells statusListener of a status change after the lock is released. Eviction
 * removes the eldest entry's file through a FileDeleteTask, whose result reaches deleteCallback.
 * File names are stored without directories and resolved against getDirectory().
 */
package com.mivorio.dev468896.app500418;

import android.os.Environment;

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.FileDeleteTask.FileDeleteCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by uri. It holds at most capacity entries: adding one
 * more drops the least recently used entry and deletes its file.
 */
public class AudioCacheMap {
    /**
     * Told the uri, the full path and whether deleting the file of an evicted entry succeeded.
     */
    public interface DeleteCallback {
        void onDeleted(String id, String filename, boolean success);
    }

    /**
     * Has zero capacity, so any entry put into it is evicted by that same put.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Written first by write; read rejects any other value with an IOException.
     */
    private static final int FORMAT_VERSION = 1;
    /**
     * Appended to a file's full path to form the path getTempPath returns.
     */
    private static final String TEMP_SUFFIX = ".part";

    /**
     * setProgress copies it to a local and calls it only after releasing the lock.
     */
    public StatusListener statusListener;
    /**
     * Null in maps made by read; eviction then deletes files without telling anyone.
     */
    public DeleteCallback deleteCallback;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
        // The true flag selects access order: get and put move an entry to the end, so the eldest
        // entry is the least recently used.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Checked after every put. Example with capacity 2 holding a and b: adding c makes
                // the size 3, so a is dropped and its file deleted.
                if (size() > AudioCacheMap.this.capacity) {
                    deleteFile(eldest.getKey(), eldest.getValue());
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * The app's own folder on the shared storage, where downloads are kept.
     */
    public String getDirectory() {
        // Resolves to external storage plus Android/data/, the package name, and
        // /files/audio_cache.
        return new File(Environment.getExternalStorageDirectory(),
            "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/files/audio_cache").getPath();
    }

    public synchronized boolean contains(String id) {
        // containsKey does not move the entry in the access order, so checking for an entry does
        // not count as a use.
        return id != null && items.containsKey(id);
    }

    /**
     * @return the entry for the uri, or the shared {@link CacheItem#empty()} when there is none
     */
    public synchronized CacheItem getItem(String id) {
        // A null id gives the empty item without touching the map; get moves a found entry to the
        // most recently used end.
        CacheItem item = id != null ? items.get(id) : null;
        return item != null ? item : CacheItem.empty();
    }

    public CacheStatus getStatus(String id) {
        // An unknown uri reports the status of the shared empty item.
        return getItem(id).status;
    }

    public void setStatus(String id, CacheStatus status) {
        // Integer.MIN_VALUE tells setProgress to leave the position as it is.
        setProgress(id, Integer.MIN_VALUE, status);
    }

    public int getProgress(String id) {
        return getItem(id).position;
    }

    public void setProgress(String id, int position) {
        // A null status leaves the status as it is.
        setProgress(id, position, null);
    }

    /**
     * Sets the saved position (unless Integer.MIN_VALUE) and the status (unless null). The status
     * listener hears of a status that changed.
     */
    public void setProgress(String id, int position, CacheStatus status) {
        // A null id creates no entry and calls no listener.
        if (id == null) return;
        boolean changed = false;
        synchronized (this) {
            // Creates the entry if the uri is unknown, and that put may evict the least recently
            // used entry.
            CacheItem item = obtain(id);
            if (position != Integer.MIN_VALUE) item.position = position;
            // Setting the status it already has is not a change and is not reported.
            if (status != null && status != item.status) {
                item.status = status;
                changed = true;
            }
        }
        // Called outside the lock, so the listener may call back into this map.
        StatusListener listener = statusListener;
        if (changed && listener != null) {
            listener.onStatusChanged(id, status);
        }
    }

    public boolean isStored(String id) {
        return getItem(id).downloaded;
    }

    public synchronized void setStored(String id, boolean stored) {
        // Creates the entry when it is missing, as setProgress does.
        if (id != null) obtain(id).downloaded = stored;
    }

    /**
     * @return the full path of the uri's file, or "" when it has none
     */
    public String getFilePath(String id) {
        String name = getItem(id).fileName;
        // Example: the file name "a.mp3" gives getDirectory() followed by "/a.mp3".
        return name != null && name.length() > 0 ? new File(getDirectory(), name).getPath() : "";
    }

    /**
     * Only the file's name is kept: the file lies in {@link #getDirectory()}.
     */
    public synchronized void setFilePath(String id, String path) {
        // Any directories are dropped: "/x/y/a.mp3" stores "a.mp3". A null path stores an empty
        // name, which getFilePath then reports as "".
        if (id != null) obtain(id).fileName = path != null ? new File(path).getName() : "";
    }

    /**
     * A path in the cache directory for the uri: its last segment, made safe for a file name and
     * prefixed with the uri's hash so that equal names from different places do not clash.
     */
    public String createFilePath(String uri) {
        String name = uri;
        // The query is cut first, so "a.mp3?x=1" yields the name "a.mp3".
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // A uri ending in "/" leaves no segment, so a fixed name is used instead.
        if (name.length() == 0) name = "audio";
        // The hash covers the whole uri, query included, so two uris that differ only in their
        // query get different files. The returned path is not recorded; setFilePath stores it.
        return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
    }

    /**
     * Where the downloader writes the uri's file until it is complete.
     */
    public String getTempPath(String id) {
        String path = getFilePath(id);
        // Unknown uris and entries without a file get "" rather than the suffix alone.
        return path.length() > 0 ? path + TEMP_SUFFIX : "";
    }

    /**
     * Copies every entry of the other map into this one; the other map's entries win.
     */
    public void merge(AudioCacheMap other) {
        // Merging null, or the map into itself, does nothing.
        if (other == null || other == this) return;
        List<Map.Entry<String, CacheItem>> entries;
        // Entries are copied under the other map's lock and added under this one's, so the two
        // locks are never held at once.
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                // Each value is copied, so later changes in either map do not reach the other.
                // Each put may also evict this map's least recently used entries and delete their
                // files.
                items.put(entry.getKey(), copy(entry.getValue()));
            }
        }
    }

    /**
     * Writes the entries, least recently used first, so that {@link #read} restores their order.
     */
    public synchronized void write(OutputStream out) throws IOException {
        // The stream is flushed but not closed; the caller owns it.
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(FORMAT_VERSION);
        data.writeInt(items.size());
        // Iterating an access-ordered map runs from least to most recently used and does not
        // change the order.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            data.writeUTF(entry.getKey());
            // Statuses are stored by constant name, so read fails with an IOException for a name
            // that no CacheStatus constant has.
            data.writeUTF(item.status.name());
            // writeUTF cannot take null, so a missing file name is stored as "".
            data.writeUTF(item.fileName != null ? item.fileName : "");
            data.writeBoolean(item.downloaded);
            data.writeInt(item.position);
        }
        data.flush();
    }

    public static AudioCacheMap read(InputStream in, int capacity) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // The version is checked before anything else is read.
        if (data.readInt() != FORMAT_VERSION) throw new IOException("Unknown cache file format");
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        // Entries are put in file order, so the last one written becomes the most recently used
        // again.
        for (int count = data.readInt(); count > 0; count--) {
            String id = data.readUTF();
            CacheItem item = new CacheItem();
            try {
                item.status = CacheStatus.valueOf(data.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException("Unknown cache status", e);
            }
            item.fileName = data.readUTF();
            item.downloaded = data.readBoolean();
            item.position = data.readInt();
            // When the count exceeds the capacity, each extra put evicts the eldest entry read so
            // far and deletes its file if that file exists.
            map.items.put(id, item);
        }
        return map;
    }

    /**
     * Callers hold the map's lock. A found entry moves to the most recently used end, and a new
     * entry's put may evict another.
     */
    private CacheItem obtain(String id) {
        CacheItem item = items.get(id);
        if (item == null) {
            item = new CacheItem();
            items.put(id, item);
        }
        return item;
    }

    /**
     * Used by merge so that the two maps never share a CacheItem.
     */
    private static CacheItem copy(CacheItem source) {
        CacheItem item = new CacheItem();
        item.status = source.status;
        item.fileName = source.fileName;
        item.downloaded = source.downloaded;
        item.position = source.position;
        return item;
    }

    /**
     * An entry dropped for capacity takes its file with it; the delete callback hears the outcome.
     */
    private void deleteFile(final String id, CacheItem item) {
        // Entries without a file name, or whose file is already gone, are dropped without calling
        // the delete callback.
        if (item.fileName == null || item.fileName.length() == 0) return;
        final String path = new File(getDirectory(), item.fileName).getPath();
        if (!new File(path).exists()) return;
        // The deletion runs in a FileDeleteTask. deleteCallback is read when the result arrives,
        // not when the entry was evicted.
        new FileDeleteTask(new FileDeleteCallback() {
            @Override
            public void onResult(boolean success) {
                DeleteCallback callback = deleteCallback;
                if (callback != null) callback.onDeleted(id, path, success);
            }
        }).execute(path);
    }
}
