/*
 * Dismisses dialog 3 on the owning screen and shows a long toast saying track info could not be
 * fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast_1604904066_e09df392e9 this$0;

	TrackInfoErrorRunnable(final Podcast_1604904066_e09df392e9 obj) {
		this$0 = obj;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
