/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923482_11a197502b$18 implements Runnable {
    final Podcast_1604923482_11a197502b podcast;

    Podcast_1604923482_11a197502b$18(final Podcast_1604923482_11a197502b podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // The podcast object is passed as the Context that Toast.makeText needs.
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
