/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923320_caf0aa0b0a$18  implements Runnable
	{
	final Podcast_1604923320_caf0aa0b0a outer;
	Podcast_1604923320_caf0aa0b0a$18(Podcast_1604923320_caf0aa0b0a activity)
	{
	outer = activity;
	
	}
    @Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

};
