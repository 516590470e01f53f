/*
 * Closes dialog 3 on the activity and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast_1604926998_b42b5a149c activity;
    
    TrackInfoErrorRunnable(Podcast_1604926998_b42b5a149c activity) {
        this.activity = activity;        
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
