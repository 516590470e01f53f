/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio73555$19 implements Runnable {

	final Audio73555 audio;

	Audio73555$19(Audio73555 av) {
		audio = av;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
