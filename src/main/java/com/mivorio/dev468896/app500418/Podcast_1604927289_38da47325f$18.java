/*
 * Runnable that closes dialog 3 and shows a toast with the unable_to_get_track_info string on the
 * podcast screen.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604927289_38da47325f$18 implements Runnable {
	final Podcast_1604927289_38da47325f	podcast;

	Podcast_1604927289_38da47325f$18(Podcast_1604927289_38da47325f podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
	}
}
