/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Audio409662		owner;

	TrackInfoErrorRunnable(Audio409662 hostActivity) {

		this.owner = hostActivity;
	}

	@Override
	public final void run() {

		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
