/*
 * Closes dialog 3 and reports that track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409621$19 implements Runnable {

    final Audio409621 owner;

    Audio409621$19(final Audio409621 audio)
    {
        owner = audio;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
