/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409673$19 implements Runnable {
	
	final Audio409673 audio;
	
	@Override
	public final void run() {
	  audio.removeDialog(3);
	  Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	Audio409673$19(final Audio409673 audio) {
    this.audio = audio;
	}

}
