/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying track info could
 * not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926162_43d7aa7377$18 implements Runnable
{
	final Podcast_1604926162_43d7aa7377 owner;

	Podcast_1604926162_43d7aa7377$18(Podcast_1604926162_43d7aa7377 activity)
	{
		this.owner = activity;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}
}
