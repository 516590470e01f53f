/*
 * Works one request at a time on the IntentService worker thread, after each start command has put
 * the service in the foreground with AudioCacheSaver's notification. It reuses the map
 * AudioCacheService already holds for the file. Otherwise it reads the file, starting from an
 * empty map when the file does not exist, and registers the result, so that memory and disk stay
 * the same map. The entry is then updated and the whole map is rewritten through
 * AudioCacheSaver.writeMap.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file other than the one AudioCacheService uses:
 * SET_DOWNLOADED marks KEY as downloaded to PATH in the map of AUDIO_CACHE_FILENAME (kept in
 * memory or read from its file) and saves that file, in the foreground. Answers SAVED or ERROR
 * with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    public static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCacheUpdater.action.SET_DOWNLOADED";
    public static final String BROADCAST_SAVED = "com.mivorio.dev468896.app500418.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.AudioCacheUpdater.broadcast.ERROR";

    public static final String EXTRA_KEY = "com.mivorio.dev468896.app500418.extra.KEY";
    public static final String EXTRA_PATH = "com.mivorio.dev468896.app500418.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService: it must go to the foreground at once.
        startForeground(R.id.audio_cache_update_notification, AudioCacheSaver.buildNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests with any other action are dropped without an answer.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) return;
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String action = BROADCAST_ERROR;
        try {
            // Updating the registered map means anyone holding it sees the change, not only the
            // file.
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                map = readMap(filename);
                // Registered before the update, so later requests for this file find it in memory.
                AudioCacheService.putCacheMap(filename, map);
            }
            // The path and the stored flag are set before the status, so any status listener the
            // map has sees a complete entry. A null key changes nothing, yet the map is still
            // written and SAVED is sent.
            map.setFilePath(key, intent.getStringExtra(EXTRA_PATH));
            map.setStored(key, true);
            map.setStatus(key, CacheStatus.DOWNLOADED);
            // The whole map is rewritten, not just this entry.
            AudioCacheSaver.writeMap(this, filename, map);
            action = BROADCAST_SAVED;
        } catch (IOException e) {
            // A failed read or write leaves the answer as ERROR; a map registered above stays in
            // memory.
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }

    /**
     * A file not written yet gives an empty map.
     */
    private AudioCacheMap readMap(String filename) throws IOException {
        FileInputStream in;
        try {
            in = openFileInput(filename);
        } catch (FileNotFoundException e) {
            // Unlike in AudioCacheLoader, a missing file is not an error here: the first download
            // for a cache starts from an empty map.
            return new AudioCacheMap(AudioCacheService.cacheSize(), null);
        }
        try {
            return AudioCacheMap.read(in, AudioCacheService.cacheSize());
        } finally {
            in.close();
        }
    }
}
