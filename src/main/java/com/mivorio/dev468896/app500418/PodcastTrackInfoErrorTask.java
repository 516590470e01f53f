/*
 * Runnable that removes dialog 3 from the outer object and shows a long toast saying track info
 * could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class PodcastTrackInfoErrorTask implements Runnable {
	private final Podcast_1604905772_f0a7ca8fc0 outer;
	
	PodcastTrackInfoErrorTask(final Podcast_1604905772_f0a7ca8fc0 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
