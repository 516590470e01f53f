/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604905893_fedecf6042$18
	implements Runnable
{

	Podcast_1604905893_fedecf6042$18(Podcast_1604905893_fedecf6042 activity)
	{
		owner = activity;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Podcast_1604905893_fedecf6042 owner;
}
