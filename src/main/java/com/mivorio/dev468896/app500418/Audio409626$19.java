/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched;
 * it leaves the track fields unchanged.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409626$19
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio409626 activity;

    Audio409626$19(Audio409626 audio409626)
    {
        activity = audio409626;
    }
}
