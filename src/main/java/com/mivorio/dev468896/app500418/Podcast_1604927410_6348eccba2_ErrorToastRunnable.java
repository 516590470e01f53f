/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604927410_6348eccba2_ErrorToastRunnable implements Runnable {

	private final Podcast_1604927410_6348eccba2 activity;

	Podcast_1604927410_6348eccba2_ErrorToastRunnable(Podcast_1604927410_6348eccba2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
