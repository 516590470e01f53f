/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoError implements Runnable {
	final Audio409617 activity;

	TrackInfoError(Audio409617 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
