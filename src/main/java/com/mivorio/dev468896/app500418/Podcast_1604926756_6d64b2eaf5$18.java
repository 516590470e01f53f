/*
 * Runnable that closes dialog 3 and tells the user that track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926756_6d64b2eaf5$18 implements Runnable {
	final Podcast_1604926756_6d64b2eaf5 activity;

	Podcast_1604926756_6d64b2eaf5$18(final Podcast_1604926756_6d64b2eaf5 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
