/*
 * Static checks on the external storage state. Each one reads Environment on every call, so a
 * change in mount state shows on the next check.
 */
package com.mivorio.dev468896.app500418;

import android.os.Environment;

/**
 * The state of the shared (external) storage that holds the audio cache.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * True when the storage is mounted for writing, so files can be downloaded or deleted.
     */
    public static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts. Read-only, shared or unmounted states all give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when cached files can be read, even from storage mounted read-only.
     */
    public static boolean isCacheAllowed() {
        String state = Environment.getExternalStorageState();
        // A read-only mount is enough here, so this is true in more states than
        // isStorageAvailable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True when a queued track may be fetched again: its download needs writable storage.
     */
    public static boolean isStreamAllowed() {
        // Uses the same rule as isStorageAvailable. A read-only mount gives false here even though
        // isCacheAllowed is true.
        return isStorageAvailable();
    }
}
