/*
 * Error callback that closes dialog 3 and tells the user the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409632$19 implements Runnable {

	final Audio409632 activity;
	
	Audio409632$19(Audio409632 audio409632)
	{
		super();
		activity = audio409632;
	}

	public final void run()
    {
        activity.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
