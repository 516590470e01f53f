/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604906105_e6769634fc$18 implements Runnable {
	final Podcast_1604906105_e6769634fc outer;

	Podcast_1604906105_e6769634fc$18(Podcast_1604906105_e6769634fc outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// The outer instance serves as the toast's context.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
