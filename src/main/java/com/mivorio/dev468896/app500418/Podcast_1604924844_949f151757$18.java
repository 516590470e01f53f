/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info, using the owner as the
 * toast context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924844_949f151757$18

	implements Runnable
{
	final Podcast_1604924844_949f151757 owner;

	Podcast_1604924844_949f151757$18(Podcast_1604924844_949f151757 owner)
	{		
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
