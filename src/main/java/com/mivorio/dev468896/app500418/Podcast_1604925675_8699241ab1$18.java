/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a Toast; a duration of 1
 * equals Toast.LENGTH_LONG.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925675_8699241ab1$18 implements Runnable {
    final Podcast_1604925675_8699241ab1 podcast;

    Podcast_1604925675_8699241ab1$18(Podcast_1604925675_8699241ab1 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
