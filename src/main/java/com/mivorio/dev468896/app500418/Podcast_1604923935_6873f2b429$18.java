/*
 * Runnable that closes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923935_6873f2b429$18 implements Runnable {
    final Podcast_1604923935_6873f2b429 outer;

    Podcast_1604923935_6873f2b429$18(Podcast_1604923935_6873f2b429 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
