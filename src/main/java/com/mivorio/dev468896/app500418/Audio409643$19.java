/*
 * Closes dialog 3 on the captured Audio409643 screen and shows a toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409643$19
    implements Runnable
{

    final Audio409643 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audio409643$19(Audio409643 audio409643)
    {
        this$0 = audio409643;
    }
}
