/*
 * Callback taking an entry's id and its new CacheStatus, one change per call.
 */
package com.mivorio.dev468896.app500418;

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

/**
 * Told by an {@link AudioCacheMap} when the status of one of its entries changes.
 */
public interface StatusListener {
    void onStatusChanged(String id, CacheStatus status);
}
