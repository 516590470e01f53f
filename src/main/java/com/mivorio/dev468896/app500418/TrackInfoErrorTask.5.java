package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast saying track info could not be fetched.
 */
final class TrackInfoErrorTask implements Runnable {
	final Podcast_1604905490_98cb90a0b8 podcast;

	TrackInfoErrorTask(Podcast_1604905490_98cb90a0b8 aCallback) {
		podcast = aCallback;
	}

	@Override
	public final void run() {
		// progress dialog
		podcast.removeDialog(3);
		Toast
			.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}
}
