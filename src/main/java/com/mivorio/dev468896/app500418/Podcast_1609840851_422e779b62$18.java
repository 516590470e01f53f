/*
 * Runnable that removes dialog 3 and tells the user the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1609840851_422e779b62$18 implements Runnable {
	final Podcast_1609840851_422e779b62 this$0;

	Podcast_1609840851_422e779b62$18(Podcast_1609840851_422e779b62 podcast_1609840851_422e779b62) {
		this$0 = podcast_1609840851_422e779b62;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
