/*
 * Handles save requests one at a time on the IntentService worker thread. Each start command first
 * puts the service in the foreground, and the request is then queued. The map AudioCacheService
 * holds for EXTRA_FILENAME is written to a temporary private file, which then replaces the real
 * one. Success or failure goes out as a local broadcast with CATEGORY_DEFAULT and the request's
 * extras. AudioCacheUpdater reuses writeMap and buildNotification.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService keeps under FILENAME to the app's private file of
 * that name, in the foreground, and answers SAVED or ERROR with the request's extras.
 */
public class AudioCacheSaver extends IntentService {
    public static final String BROADCAST_SAVED = "com.mivorio.dev468896.app500418.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.AudioCacheSaver.broadcast.ERROR";

    /** The channel AudioCacheService creates for its notifications. */
    private static final String NOTIFICATION_CHANNEL_AUDIO_CACHE = "audio_cache";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService: it must go to the foreground at once.
        startForeground(R.id.audio_cache_save_notification, buildNotification(this));
        // The super call queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String action = BROADCAST_ERROR;
        // A file name with no map in AudioCacheService writes nothing and is answered with ERROR.
        if (map != null) {
            try {
                writeMap(this, filename, map);
                action = BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The request's extras are copied onto the answer, so receivers can tell which file it
        // concerns.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }

    /**
     * Writes beside the file and then replaces it, so a failed write leaves the old file whole.
     */
    static void writeMap(Context context, String filename, AudioCacheMap map) throws IOException {
        // Example: "cache.dat" is first written as "cache.dat.tmp" in the same private directory.
        String tempName = filename + ".tmp";
        FileOutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
        try {
            // write does not close the stream; finally closes it even after a failed write, and
            // the real file is not touched before that point.
            map.write(out);
        } finally {
            out.close();
        }
        File file = context.getFileStreamPath(filename);
        // The old file is deleted first, and renameTo then moves the finished copy into its place.
        file.delete();
        // A failed rename becomes an IOException, which onHandleIntent turns into ERROR.
        if (!context.getFileStreamPath(tempName).renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }

    static Notification buildNotification(Context context) {
        // setOnlyAlertOnce keeps the notification from alerting again when another foreground
        // start reposts it.
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_AUDIO_CACHE)
            .setContentTitle(context.getString(R.string.audio_cache_notification))
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .build();
    }
}
