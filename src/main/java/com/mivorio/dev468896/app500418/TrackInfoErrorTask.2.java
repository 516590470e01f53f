/*
 * Closes dialog 3 and tells the user, with a long toast, that track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable 
{
    final Audio409692 activity;
    
    TrackInfoErrorTask(Audio409692 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
