/*
 * Closes dialog 3 and tells the user with a long toast that track info could not be fetched,
 * leaving the activity's track-info fields unchanged.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class UnableToLoadTrackInfoRunnable implements Runnable {
    final Audio409622 activity;

    UnableToLoadTrackInfoRunnable(Audio409622 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, com.mivorio.dev468896.app500418.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
