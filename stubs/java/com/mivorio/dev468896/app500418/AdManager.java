/*
 * NONE is its only constant.
 */
package com.mivorio.dev468896.app500418;

/**
 * Stand-in for the ad service (an outside service, not part of this app): it shows no ad.
 * Only the holder of the ad sizes.
 */
public final class AdManager {
    private AdManager() {
    }

    /**
     * Banner sizes; the screens only ask for NONE.
     */
    public enum AdSize {
        NONE
    }
}
