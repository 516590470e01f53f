/*
 * Closes dialog 3 and shows a long toast saying the track information could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409661$19 implements Runnable {
	final Audio409661 outer;

	Audio409661$19(Audio409661 activity) {
		super();
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
