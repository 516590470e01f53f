/*
 * Removes dialog 3 from the podcast screen and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926284_584161303b$18 implements Runnable {
	final Podcast_1604926284_584161303b podcast;
	
	Podcast_1604926284_584161303b$18 (Podcast_1604926284_584161303b podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();				
	}
}
