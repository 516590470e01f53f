package com.mivorio.dev468896.app500418;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder class holding a weak reference to the object passed as a constructor parameter
 *
 * @param <S> type of the referenced object
 */
public final class WeakBinder<S> extends Binder {
    /**
     * The binder does not keep the target reachable, so get() may return null.
     */
    WeakReference<S> reference;

    public WeakBinder(S service) {
        reference = new WeakReference<>(service);
    }
}
