package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that the track info could not
 * be retrieved.
 */
final class TrackInfoErrorTask implements Runnable {

	final Audio409631 owner;

	TrackInfoErrorTask(Audio409631 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		// Toast needs a thread with a Looper, so post this to the UI thread.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
