/*
 * Declares the handler contract only; no method has a body here.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service (an outside service, not part of this app): it shows no ad.
 * Base of the ad handlers (NoOpBannerHandler, NoOpInterstitialHandler); nothing calls it.
 */
public abstract class AdProvider {
    protected abstract boolean isEnabled();

    protected abstract boolean shouldShow(Activity activity, View view);

    protected abstract int getDelay();

    public abstract boolean handleClick(Activity activity, ViewGroup container, AdManager.AdSize adSize);
}
