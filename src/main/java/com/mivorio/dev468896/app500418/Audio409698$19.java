package com.mivorio.dev468896.app500418;

import android.widget.Toast;

// Closes the progress dialog and reports that the track info could not be fetched
final class TrackInfoErrorTask
    implements Runnable
{

    TrackInfoErrorTask(final Audio409698 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The literal 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio409698 activity;
}
