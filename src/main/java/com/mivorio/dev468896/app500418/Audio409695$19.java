/*
 * Runnable that closes dialog 3 and shows a long toast saying that track info could not be
 * fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Audio409695$19
	implements Runnable
{
	final Audio409695 this$0;

	Audio409695$19(Audio409695 audio)
	{
		this$0 = audio;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
