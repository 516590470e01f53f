/*
 * Runnable for the failed track info path: it removes dialog 3 from the activity and shows a toast
 * saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {
	final Audio409651 activity;

	TrackInfoFailureTask(final Audio409651 audio409651) {
		activity = audio409651;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
