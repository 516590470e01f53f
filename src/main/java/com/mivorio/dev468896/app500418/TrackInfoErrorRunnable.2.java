/*
 * Runnable that dismisses dialog 3 on the owner and shows a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio409625 owner;

	TrackInfoErrorRunnable(Audio409625 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
