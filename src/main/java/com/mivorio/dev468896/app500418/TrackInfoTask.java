/*
 * Lets a screen keep a running lookup and stop it later.
 */
package com.mivorio.dev468896.app500418;

/**
 * A running track-info lookup (stream status or file tags) that a screen keeps so it can cancel it.
 * AsyncTask's own cancel and isCancelled implement it.
 */
public interface TrackInfoTask {
    /**
     * The flag decides whether a running lookup's thread is interrupted or only marked as
     * cancelled.
     */
    boolean cancel(boolean mayInterruptIfRunning);

    boolean isCancelled();
}
