/*
 * A Runnable that removes dialog 3 from a Podcast and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast		       podcast;

    TrackInfoErrorRunnable(Podcast pPodcast) {
        podcast = pPodcast;
    }
    
    @Override
    public void run() {
        podcast.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so this must run on such a thread.
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
