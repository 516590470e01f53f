/*
 * Runnable that closes dialog 3 on the outer object and shows the unable_to_get_track_info
 * message.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409657$19 implements Runnable {

	
	Audio409657$19(Audio409657 audio)
	{
		outer = audio;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Duration 1 equals Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio409657 outer;
}
