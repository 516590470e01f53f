/*
 * Removes dialog 3 from the podcast screen and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Podcast_1604918333_e361ffa76a podcast;

    TrackInfoErrorToast(Podcast_1604918333_e361ffa76a podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
