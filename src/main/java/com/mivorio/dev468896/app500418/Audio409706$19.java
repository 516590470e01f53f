/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409706$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio409706 outer;

    Audio409706$19(Audio409706 audio)
    {
        outer = audio;
    }
}
