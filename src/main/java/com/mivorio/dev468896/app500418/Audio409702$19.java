/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409702$19
	implements Runnable
{

	Audio409702$19(Audio409702 audio409702)
	{
		activity = audio409702;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// The literal 1 equals Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio409702 activity;
}
