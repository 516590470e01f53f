/*
 * Ends a failed track-info request by removing dialog 3 and showing the unable_to_get_track_info
 * string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923975_11e3dca980$18 implements Runnable {
	final Podcast_1604923975_11e3dca980 owner;

	Podcast_1604923975_11e3dca980$18(final Podcast_1604923975_11e3dca980 podcastActivity) {
		owner = podcastActivity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
