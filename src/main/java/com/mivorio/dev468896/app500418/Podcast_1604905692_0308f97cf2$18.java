/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message in a toast; unlike
 * the other track info callbacks, it opens no dialog.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905692_0308f97cf2$18 implements Runnable {
    final Podcast_1604905692_0308f97cf2 podcast;

    Podcast_1604905692_0308f97cf2$18(Podcast_1604905692_0308f97cf2 podcast_1604905692_0308f97cf2) {
        podcast = podcast_1604905692_0308f97cf2;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
