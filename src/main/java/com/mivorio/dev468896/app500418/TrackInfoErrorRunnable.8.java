package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Encapsulates the runnable called due to error when obtaining metadata
 */
final class TrackInfoErrorRunnable implements Runnable {
	final Audio409665 owner;
	
	TrackInfoErrorRunnable(Audio409665 owner) {
		this.owner = owner;
	}
	
	/**
	 * Removes dialog 3 and shows a long toast instead of the track info dialog.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
