/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be retrieved.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926041_7645d11d31$18 implements Runnable {
    final Podcast_1604926041_7645d11d31 owner;

    Podcast_1604926041_7645d11d31$18(Podcast_1604926041_7645d11d31 context) {
        owner = context;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
