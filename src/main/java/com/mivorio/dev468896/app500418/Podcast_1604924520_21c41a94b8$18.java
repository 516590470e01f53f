/*
 * Closes dialog 3 and shows a long toast, the duration value 1 being Toast.LENGTH_LONG, saying
 * that track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924520_21c41a94b8$18
	implements Runnable
{

	final Podcast_1604924520_21c41a94b8 this$0;

	Podcast_1604924520_21c41a94b8$18(Podcast_1604924520_21c41a94b8 activity)
	{
		this$0 = activity;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
