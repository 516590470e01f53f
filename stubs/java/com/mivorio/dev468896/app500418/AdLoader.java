/*
 * showInterstitial calls then.run() on the caller's thread before returning, so a null then throws
 * NullPointerException.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service (an outside service, not part of this app): it shows no ad.
 * Banners leave their layout as it is, and whatever waits on an interstitial runs at once.
 */
public final class AdLoader {
    private AdLoader() {
    }

    /**
     * Shows no banner: the layout is left as it is.
     */
    public static void loadBanner(Activity activity, LinearLayout layout) {
    }

    /**
     * Shows no banner, whatever the size: the layout is left as it is.
     */
    public static void loadBanner(Activity activity, LinearLayout layout, AdManager.AdSize adSize) {
    }

    /**
     * No session is kept, so there is nothing to reset.
     */
    public static void reset() {
    }

    /**
     * Shows no interstitial and runs what waits on it at once.
     */
    public static void showInterstitial(Activity activity, Runnable then) {
        then.run();
    }
}
