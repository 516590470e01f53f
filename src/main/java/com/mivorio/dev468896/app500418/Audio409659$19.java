/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409659$19
    implements Runnable
{

    final Audio409659 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    Audio409659$19(Audio409659 audio409659)
    {
        audio = audio409659;
    }
}
