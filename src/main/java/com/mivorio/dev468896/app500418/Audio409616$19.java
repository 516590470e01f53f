/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string, using duration
 * value 1.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409616$19
    implements Runnable
{

    final Audio409616 activity;

    Audio409616$19( Audio409616 audio409616 )
    {
        activity = audio409616;
    }

    @Override
    public final void run()
    {
        activity.removeDialog( 3 );
        Toast.makeText( activity, R.string.unable_to_get_track_info, 1 ).show();
    }
}
