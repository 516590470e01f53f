/*
 * Removes dialog 3 on the activity, then shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Podcast_1604903783_366449c96a activity;
    
    TrackInfoFailedRunnable(final Podcast_1604903783_366449c96a activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
