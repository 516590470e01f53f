/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409638$19
    implements Runnable
{
    final Audio409638 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
    
    Audio409638$19(Audio409638 audio)
    {
        this$0 = audio;
    }
}
