/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class AudioInfoErrorTask implements Runnable {
	final Audio409667 activity;
	AudioInfoErrorTask(Audio409667 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
