/*
 * Holds the cache record for one uri as public mutable fields whose defaults mean nothing is
 * cached: status NONE, an empty file name, not kept and no saved position. A single shared
 * instance stands in for uris the map lacks, and each status maps to a string resource for
 * display.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;

/**
 * One entry of an {@link AudioCacheMap}: the download state of a uri, the name of its file in the
 * cache directory, whether that file is kept, and the saved play position (-1 = none).
 */
public class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    public CacheStatus status = CacheStatus.NONE;
    public String fileName = "";
    public boolean downloaded;
    public int position = -1;

    /**
     * One shared instance for a uri the map does not hold; never changed.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    /**
     * Download states come from AudioCacheService; PLAYING, PAUSED, STOPPED and STREAMING are set
     * by the screens from the playback service's state.
     */
    public enum CacheStatus {
        NONE(R.string.cache_status_none),
        QUEUED(R.string.cache_status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.cache_status_downloaded),
        READY(R.string.cache_status_ready),
        CANCELLED(R.string.cache_status_cancelled),
        ERROR(R.string.cache_status_error),
        PLAYING(R.string.cache_status_playing),
        PAUSED(R.string.cache_status_paused),
        STOPPED(R.string.cache_status_stopped),
        STREAMING(R.string.cache_status_streaming);

        private final int labelRes;

        /**
         * Each constant carries the resource id of its display label.
         */
        CacheStatus(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Looks the label up through the given context on every call, so it follows the context's
         * current resources, including its language.
         */
        public String getLabel(Context context) {
            return context.getString(labelRes);
        }
    }
}
