/*
 * Run when track info cannot be obtained: removes dialog 3 and shows the unable_to_get_track_info
 * message as a long toast (duration 1).
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906064_e4558ff3fe$18 implements Runnable {
	final Podcast_1604906064_e4558ff3fe this$0;

	Podcast_1604906064_e4558ff3fe$18(Podcast_1604906064_e4558ff3fe paramPodcast) {
		this.this$0 = paramPodcast;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
