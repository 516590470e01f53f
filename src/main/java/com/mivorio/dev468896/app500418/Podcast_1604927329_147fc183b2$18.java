package com.mivorio.dev468896.app500418;

import android.widget.Toast;

// Tells the user that no track info could be found.
final class Podcast_1604927329_147fc183b2$18 implements Runnable
{
	final Podcast_1604927329_147fc183b2 this$0;

	Podcast_1604927329_147fc183b2$18(Podcast_1604927329_147fc183b2 podcast_1604927329_147fc183b2)
	{
		this$0 = podcast_1604927329_147fc183b2;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed before the message appears.
		this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
