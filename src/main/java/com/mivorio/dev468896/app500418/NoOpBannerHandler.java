/*
 * AdProvider that turns banners off: it reports itself disabled, never asks to show, uses zero
 * delay and declines every click.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerHandler extends AdProvider {
    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShow(Activity activity, View view) {
        return false;
    }

    @Override
    protected int getDelay() {
        return 0;
    }

    @Override
    public boolean handleClick(Activity activity, ViewGroup container, final AdManager.AdSize adSize) {
        return false;
    }
}
