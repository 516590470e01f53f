/*
 * A started service that runs one download per source uri, each on its own thread. A main-thread
 * map of running downloads stops a second start for the same uri from starting another thread, and
 * it lets CANCEL find the running one. Each worker streams to a ".part" file and broadcasts
 * progress at most every 500 ms. It then renames the file into place and sends one final
 * broadcast. Afterwards it removes itself from the map on the main thread, and the service stops
 * itself once the map is empty.
 */
package com.mivorio.dev468896.app500418;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads FROM_URI to TO_PATH, each in its own worker thread, and reports with local broadcasts
 * that carry the request's extras: DOWNLOADING, PROGRESS (PROGRESS_BYTES, TOTAL_BYTES; 0 when the
 * size is unknown), then DOWNLOADED, CANCELLED or ERROR (ERROR_MESSAGE). The action CANCEL with
 * FROM_URI stops a running download. The file is written beside TO_PATH and renamed when complete.
 */
public class FileDownloader extends Service {
    public static final String ACTION_CANCEL = "com.mivorio.dev468896.app500418.FileDownloader.action.CANCEL";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR";

    /**
     * Appended to the full target path, so "a.mp3" is written as "a.mp3.part" until it is
     * complete.
     */
    private static final String TEMP_SUFFIX = ".part";
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    /**
     * Applies to each blocking read, so a server that sends nothing for 30 s fails the download
     * while a slow but steady one keeps going.
     */
    private static final int READ_TIMEOUT_MILLIS = 30000;
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /** Running downloads by uri; touched on the main thread only. */
    private final Map<String, Download> downloads = new HashMap<>();
    /**
     * Main-looper handler through which worker threads hand map updates back to the main thread.
     */
    private Handler handler;
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        broadcaster = LocalBroadcastManager.getInstance(this);
        // From Android 11 an app may not create its own folder on the shared storage; asking for
        // it makes the system create it, so the cache folder can be made inside.
        getExternalFilesDir(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A request with no source uri does nothing except possibly stop an idle service.
        String fromUri = intent != null ? intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI) : null;
        if (fromUri != null) {
            Download download = downloads.get(fromUri);
            if (ACTION_CANCEL.equals(intent.getAction())) {
                if (download != null) {
                    // The worker sees the volatile flag at its next loop check, then sends
                    // CANCELLED and removes itself from the map.
                    download.cancelled = true;
                } else {
                    // Nothing runs for the uri (a status left from an earlier run): it is cancelled.
                    // Without the cache file name the reply frees no foreground slot it never took.
                    Intent cancelled = reply(BROADCAST_CANCELLED, intent);
                    cancelled.removeExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
                    broadcaster.sendBroadcast(cancelled);
                }
            } else if (download == null) {
                download = new Download(intent);
                downloads.put(fromUri, download);
                new Thread(download, "FileDownloader").start();
            }
        }
        // Runs after every command, so a cancel or empty request on an idle service stops it;
        // while any download runs the map is non-empty and the service stays.
        stopIfIdle();
        // The system does not restart the service after killing it, so interrupted downloads are
        // not resumed.
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (downloads.isEmpty()) {
            stopSelf();
        }
    }

    private static Intent reply(String action, Intent request) {
        // Copies every extra of the request, so each broadcast carries its FROM_URI and the other
        // keys the request was started with.
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
    }

    private final class Download implements Runnable {
        final Intent request;
        /**
         * Written on the main thread by CANCEL and read by the worker thread, hence volatile.
         */
        volatile boolean cancelled;

        Download(Intent request) {
            this.request = request;
        }

        @Override
        public void run() {
            final String fromUri = request.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            File file = new File(request.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
            File temp = new File(file.getPath() + TEMP_SUFFIX);
            // Sent before connecting, so the start is announced even when the connection then
            // fails.
            broadcaster.sendBroadcast(reply(BROADCAST_DOWNLOADING, request));

            boolean finished = false;
            String error = null;
            URLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = new URL(fromUri).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);
                String accept = request.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                // Only HTTP responses get a status check; other URL schemes go straight to
                // reading.
                if (connection instanceof HttpURLConnection) {
                    HttpURLConnection http = (HttpURLConnection) connection;
                    if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(getString(R.string.download_error_http, http.getResponseCode(), fromUri));
                    }
                }
                String type = connection.getContentType();
                ArrayList<String> unacceptable = request.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
                if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                    throw new IOException(getString(R.string.download_error_type, type, fromUri));
                }
                long total = 0;
                try {
                    // A missing header gives null, which parseLong rejects, so total stays 0; a
                    // negative length is clamped to 0.
                    total = Math.max(0, Long.parseLong(connection.getHeaderField("Content-Length")));
                } catch (NumberFormatException e) {
                    // No usable length: the size is unknown.
                }

                File folder = temp.getParentFile();
                // If the folder cannot be made, the FileOutputStream below throws
                // FileNotFoundException, an IOException, and the download ends with ERROR.
                if (folder != null) folder.mkdirs();
                in = connection.getInputStream();
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[16384];
                long done = 0;
                // Starting one interval in the past makes the first chunk report progress at once.
                long lastReport = SystemClock.elapsedRealtime() - PROGRESS_INTERVAL_MILLIS;
                int count;
                // The flag is checked before each read, so a cancel takes effect after at most one
                // blocking read, which can last up to the read timeout.
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    long now = SystemClock.elapsedRealtime();
                    // With chunks arriving every 100 ms, a PROGRESS broadcast goes out about every
                    // fifth chunk.
                    if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                        lastReport = now;
                        broadcaster.sendBroadcast(reply(BROADCAST_PROGRESS, request)
                            .putExtra(AudioCacheService.EXTRA_PROGRESS_BYTES, done)
                            .putExtra(AudioCacheService.EXTRA_TOTAL_BYTES, total));
                    }
                }
                // Closed and cleared before the rename, so the file is released when it is moved
                // and the finally block does not close it again.
                out.close();
                out = null;
                if (!cancelled) {
                    // An older copy at the target is removed first, so renameTo does not meet an
                    // existing file.
                    if (file.exists()) file.delete();
                    if (!temp.renameTo(file)) {
                        throw new IOException(getString(R.string.download_error_write, file.getPath()));
                    }
                    finished = true;
                }
            } catch (IOException e) {
                // Some IOExceptions have no message; toString then gives at least the exception's
                // class name.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                close(in);
                close(out);
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                // On error or cancel the partial file is removed, so only complete downloads are
                // renamed to TO_PATH.
                if (!finished) temp.delete();
            }

            if (finished) {
                broadcaster.sendBroadcast(reply(BROADCAST_DOWNLOADED, request));
            } else if (cancelled) {
                broadcaster.sendBroadcast(reply(BROADCAST_CANCELLED, request));
            } else {
                broadcaster.sendBroadcast(reply(BROADCAST_ERROR, request)
                    .putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, error));
            }
            // The map is touched only on the main thread, so removal is posted there; until it
            // runs, a new start for the same uri is still ignored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloads.remove(fromUri);
                    stopIfIdle();
                }
            });
        }
    }

    /**
     * Closing errors are swallowed, so one failing stream does not keep the other stream and the
     * connection from being released.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
    }
}
