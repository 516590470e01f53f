/*
 * A Runnable that removes the activity's dialog 3 and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
	final Podcast_1604924601_c5cb3191a0 outer;

	TrackInfoErrorToast(Podcast_1604924601_c5cb3191a0 activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
