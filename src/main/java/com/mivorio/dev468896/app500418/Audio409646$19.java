/*
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409646$19 implements Runnable{

    final Audio409646 owner;

    Audio409646$19(Audio409646 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
