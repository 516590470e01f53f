/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409628$19 implements Runnable {
	final Audio409628 audio;
	
	Audio409628$19(Audio409628 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
