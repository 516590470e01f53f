/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924358_4fc27b705e$18 implements Runnable
{
	final Podcast_1604924358_4fc27b705e outer;
	
	Podcast_1604924358_4fc27b705e$18(Podcast_1604924358_4fc27b705e outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run() {
		
		outer.removeDialog(3);
		
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
