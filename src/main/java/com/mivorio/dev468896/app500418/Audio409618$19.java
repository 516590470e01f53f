package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
final class Audio409618$19 implements Runnable {
	final Audio409618 activity;

	Audio409618$19(Audio409618 audio409618) {
		activity = audio409618;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// The duration 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
