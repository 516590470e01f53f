/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be retrieved,
 * using the owner as the toast's context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/** Show an error message. */
final class TrackInfoErrorNotifier implements Runnable {
	final Podcast_1604906145_52cc7ba1cc owner;

	TrackInfoErrorNotifier(Podcast_1604906145_52cc7ba1cc owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
