/*
 * Failure path: removes the owner's dialog 3 and shows a toast with the unable_to_get_track_info
 * string instead of any track details.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604904026_080fff7401$18 implements Runnable
{
	Podcast_1604904026_080fff7401$18(Podcast_1604904026_080fff7401 podcast_1604904026_080fff7401_)
	{
		owner = podcast_1604904026_080fff7401_;
	}

	@Override
	public void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
	
	final Podcast_1604904026_080fff7401 owner;

}
