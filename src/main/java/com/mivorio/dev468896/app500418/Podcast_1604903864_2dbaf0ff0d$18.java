package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Shows an error when the track info could not be retrieved.
 */
final class Podcast_1604903864_2dbaf0ff0d$18
	implements Runnable {
	final Podcast_1604903864_2dbaf0ff0d activity;

	Podcast_1604903864_2dbaf0ff0d$18(Podcast_1604903864_2dbaf0ff0d act) {
		activity = act;
	}

	@Override
	public final void run() {
        // dialog 3 is the loading dialog
        activity.removeDialog(3);
		// Only the loading dialog is removed. The track info dialog is not shown and
		// showingTrackInfo is left unchanged.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
