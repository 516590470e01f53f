/*
 * Runs on failure to get track info. It removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924683_743c0d9ae8$18 implements Runnable {
	private final Podcast_1604924683_743c0d9ae8 podcast;
	Podcast_1604924683_743c0d9ae8$18(final Podcast_1604924683_743c0d9ae8 p) {
		podcast = p;
	}

	@Override
	public final void run() {
		final Podcast_1604924683_743c0d9ae8 activity = podcast;
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
