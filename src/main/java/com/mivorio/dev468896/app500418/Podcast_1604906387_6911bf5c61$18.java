/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906387_6911bf5c61$18 implements Runnable {

    final Podcast_1604906387_6911bf5c61 owner;

    Podcast_1604906387_6911bf5c61$18(Podcast_1604906387_6911bf5c61 podcast_1604906387_6911bf5c61) {
        owner = podcast_1604906387_6911bf5c61;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The duration argument 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
