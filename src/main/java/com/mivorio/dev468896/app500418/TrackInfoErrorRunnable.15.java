/*
 * When track info cannot be fetched, closes the progress dialog and shows a long toast saying the
 * track info is unavailable.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast_1604905407_f228f3e13a activity;
	
	TrackInfoErrorRunnable(final Podcast_1604905407_f228f3e13a activity){
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Dialog 3: track info progress
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
