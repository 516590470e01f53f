/*
 * Closes dialog 3 and tells the user, through a long toast, that track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409671$19
 implements Runnable
{
    final Audio409671 owner;
    
    Audio409671$19(Audio409671 audio409671)
    {
        owner = audio409671;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
