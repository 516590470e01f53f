/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable, leaving the track-info
 * fields untouched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409655$19 implements Runnable {
	private final Audio409655 audio;

	Audio409655$19(Audio409655 dtfplayer) {
		audio = dtfplayer;
	} // <init>

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	} // run
} // $19
