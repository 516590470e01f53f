/*
 * Removes dialog 3 and shows a long toast that the track information could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409652$19 implements Runnable {
	final Audio409652 outer;

	Audio409652$19(Audio409652 audio) {
		outer = audio;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
