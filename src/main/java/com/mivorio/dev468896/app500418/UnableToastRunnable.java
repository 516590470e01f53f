/*
 * Removes dialog 3 from the podcast screen and shows a long toast from the
 * unable_to_get_track_info string resource.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {
	final Podcast_1604918133_18ed14bfb6 podcast;
	
	UnableToastRunnable(Podcast_1604918133_18ed14bfb6 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
    	Toast.makeText(
    			podcast,
    			R.string.unable_to_get_track_info,
    			Toast.LENGTH_LONG).show();
	}
}
