/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message as a toast in the
 * owner's context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409627$19 implements Runnable {
    final Audio409627 owner;

    Audio409627$19(Audio409627 audio)
    {
        owner = audio;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
