/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924803_151bb02522$18 implements Runnable {
    final Podcast_1604924803_151bb02522 podcast;

    Podcast_1604924803_151bb02522$18(Podcast_1604924803_151bb02522 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
