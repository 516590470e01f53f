/*
 * Hands out increasing ints from one static atomic counter.
 */
package com.mivorio.dev468896.app500418;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents: each call returns a code not handed out before in this process.
 */
public final class RequestCodes {
    private static final AtomicInteger last = new AtomicInteger();

    private RequestCodes() {
    }

    public static int next() {
        // The first call returns 1. The atomic increment keeps codes distinct across threads until
        // the int wraps past Integer.MAX_VALUE.
        return last.incrementAndGet();
    }
}
