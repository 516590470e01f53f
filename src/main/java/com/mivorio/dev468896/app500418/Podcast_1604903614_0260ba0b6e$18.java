/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604903614_0260ba0b6e$18 implements Runnable
{
	Podcast_1604903614_0260ba0b6e$18(final Podcast_1604903614_0260ba0b6e activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
	    activity.removeDialog(3);
	    Toast.makeText(activity,  R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Podcast_1604903614_0260ba0b6e activity;
}
