/*
 * Removes dialog 3 from the owner, then shows a long toast with the unable_to_get_track_info
 * string, using the owner as the toast's context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604927450_7313573f43_ErrorToastRunnable implements
		Runnable {
	final Podcast_1604927450_7313573f43 owner;
	Podcast_1604927450_7313573f43_ErrorToastRunnable(Podcast_1604927450_7313573f43 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
