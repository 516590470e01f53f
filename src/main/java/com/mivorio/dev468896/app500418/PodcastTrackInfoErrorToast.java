package com.mivorio.dev468896.app500418;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class PodcastTrackInfoErrorToast implements Runnable {

				// member variables -----------------------------------------------------

				final private Podcast_1604923773_255a74cfab podcast;

				// member variables -----------------------------------------------------

				// construction ---------------------------------------------------------

				PodcastTrackInfoErrorToast(Podcast_1604923773_255a74cfab podcast) {
					this.podcast = podcast;
				}

				// construction ---------------------------------------------------------

				// event handlers -------------------------------------------------------

				@Override
				public final void run() {
					podcast.removeDialog(3);
					// Toast.makeText needs a thread with a Looper, so this runnable has to run on
					// the UI thread.
					Toast.makeText(
						podcast,
						R.string.unable_to_get_track_info,
						Toast.LENGTH_LONG
					).show();
				}

				// event handlers -------------------------------------------------------

	}
