/*
 * Runnable bound to one activity that removes dialog 3 and shows a long toast saying track info
 * could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

	final class Podcast_1604905731_7ea7b0e963$18 implements Runnable {

		final Podcast_1604905731_7ea7b0e963 activity;

		Podcast_1604905731_7ea7b0e963$18( final Podcast_1604905731_7ea7b0e963 paramActivity ) {
			activity = paramActivity;
		}

		@Override
		public void run() {
			activity.removeDialog( 3 );

			Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
		}

	}
