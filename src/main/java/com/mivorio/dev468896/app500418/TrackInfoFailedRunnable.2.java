/*
 * Removes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Podcast_1604906226_e0f87a7170 owner;

	TrackInfoFailedRunnable(Podcast_1604906226_e0f87a7170 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
