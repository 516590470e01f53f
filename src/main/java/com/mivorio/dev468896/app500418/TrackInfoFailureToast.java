/*
 * Runnable that closes dialog 3 on the activity and shows a toast saying track info could not be
 * obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
	
	Podcast_1604927369_f6825365e6 activity;

	TrackInfoFailureToast(Podcast_1604927369_f6825365e6 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
