/*
 * Lets an adapter ask, per id, for only the cache status and the saved play position.
 */
package com.mivorio.dev468896.app500418;

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

/**
 * What a list adapter reads of the cache: a uri's download state and its saved play position.
 */
public interface CacheSnapshot {
    CacheStatus getStatus(String id);

    /**
     * @return the saved play position in ms, or -1 when none is saved
     */
    int getPosition(String id);
}
