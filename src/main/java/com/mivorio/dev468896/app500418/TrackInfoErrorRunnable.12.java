/*
 * Run on the podcast to remove dialog 3 and show a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	private final Podcast_1604903945_ab3a41539d podcast;
	
	TrackInfoErrorRunnable(Podcast_1604903945_ab3a41539d podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
