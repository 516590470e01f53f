/*
 * Removes dialog 3 from the owner and shows the unable_to_get_track_info string as a long toast,
 * using the owner as the Context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements java.lang.Runnable
{
	final Podcast_1604925920_267ec05709 outer;

	UnableToGetTrackInfoRunnable(Podcast_1604925920_267ec05709 outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		android.widget.Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
