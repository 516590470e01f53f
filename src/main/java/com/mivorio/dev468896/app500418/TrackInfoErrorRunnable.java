/*
 * Removes dialog 3 from the activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	
	final Audio409615 activity;
	
	TrackInfoErrorRunnable(Audio409615 activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public final void run() {
        activity.removeDialog(3);
    	Toast.makeText(activity, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }        	
}
