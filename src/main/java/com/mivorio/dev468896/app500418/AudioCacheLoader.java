/*
 * Handles one load request at a time on the IntentService worker thread. It reads the private
 * cache file named by EXTRA_FILENAME, parses it with AudioCacheMap.read at
 * AudioCacheService.cacheSize() capacity, and registers the map with AudioCacheService. Every
 * outcome goes out as a local broadcast with CATEGORY_DEFAULT and all of the request's extras
 * copied, so a receiver can match the answer to its request.
 */
package com.mivorio.dev468896.app500418;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private cache file FILENAME into a map that it hands to AudioCacheService
 * (putCacheMap), and answers LOADED, FILE_NOT_FOUND or ERROR with the request's extras
 * (MERGE_AND_DELETE among them).
 */
public class AudioCacheLoader extends IntentService {
    public static final String BROADCAST_LOADED = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String action;
        try {
            // The map is registered before LOADED is sent, so a receiver can fetch it from
            // AudioCacheService as soon as it hears the answer.
            AudioCacheService.putCacheMap(filename, readMap(filename));
            action = BROADCAST_LOADED;
        } catch (FileNotFoundException e) {
            // A missing file is its own outcome and is not logged. This catch must come before the
            // IOException one, because FileNotFoundException is its subclass.
            action = BROADCAST_FILE_NOT_FOUND;
        } catch (IOException e) {
            // Covers read failures and a file with an unknown format version or cache status.
            e.printStackTrace();
            action = BROADCAST_ERROR;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }

    private AudioCacheMap readMap(String filename) throws IOException {
        FileInputStream in = openFileInput(filename);
        try {
            // If the file holds more entries than the capacity allows, the eldest entries are
            // evicted while reading, and their files are deleted too.
            return AudioCacheMap.read(in, AudioCacheService.cacheSize());
        } finally {
            // Closed in finally, so a failed parse still releases the stream.
            in.close();
        }
    }
}
