/*
 * Runnable that closes dialog 3 on the given activity and shows a long toast saying the track info
 * could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
	final Podcast_1604924318_4e4679faae activity;
	ShowTrackInfoErrorTask(final Podcast_1604924318_4e4679faae activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, com.mivorio.dev468896.app500418.R.string.unable_to_get_track_info, 1).show();
	}
}
