/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast with
 * duration 1, which is Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604918173_22c04bab46$18 implements Runnable {
    final Podcast_1604918173_22c04bab46 podcast;
    
    Podcast_1604918173_22c04bab46$18(Podcast_1604918173_22c04bab46 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
