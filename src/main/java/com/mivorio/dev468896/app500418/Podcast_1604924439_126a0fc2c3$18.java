/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924439_126a0fc2c3$18 implements Runnable
{
	final Podcast_1604924439_126a0fc2c3 owner;
	Podcast_1604924439_126a0fc2c3$18(final Podcast_1604924439_126a0fc2c3 owner)
	{
		this.owner = owner;
	}	
	
	@Override
	public void run()
	{
		owner.removeDialog(3);	
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();						
	}
}
