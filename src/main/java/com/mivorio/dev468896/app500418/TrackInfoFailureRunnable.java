/*
 * Removes dialog 3 from the owner and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
	final Podcast_1604918531_c29de0a39f owner;

	TrackInfoFailureRunnable(Podcast_1604918531_c29de0a39f owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
