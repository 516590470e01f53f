/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923813_ac7124366c$18
	implements Runnable
{

	Podcast_1604923813_ac7124366c$18(Podcast_1604923813_ac7124366c this$0)
	{
		activity=this$0;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Podcast_1604923813_ac7124366c activity;
}
