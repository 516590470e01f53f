package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Drops dialog 3 and tells the user that track info is unavailable.
 */
final class Podcast_1604924399_0acdfa29af$18 implements Runnable
{

	/* synthetic field */
	final Podcast_1604924399_0acdfa29af this$0;

	@Override
	public final void run()
	{
		this$0.removeDialog( 3 );
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText( this$0, com.mivorio.dev468896.app500418.R.string.unable_to_get_track_info, 1 ).show();
	}

	Podcast_1604924399_0acdfa29af$18( Podcast_1604924399_0acdfa29af this$0 )
	{
		this.this$0 = this$0;
	}
}
