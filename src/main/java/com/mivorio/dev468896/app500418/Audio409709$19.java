/*
 * Drops dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying the track info could not
 * be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio409709 activity;

	TrackInfoErrorRunnable(Audio409709 activity) {
	    this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
