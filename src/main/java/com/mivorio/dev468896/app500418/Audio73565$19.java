/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio73565$19 implements Runnable {

	final Audio73565 audio;

	Audio73565$19(Audio73565 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
