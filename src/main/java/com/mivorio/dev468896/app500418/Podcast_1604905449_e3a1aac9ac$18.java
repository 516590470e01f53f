/*
 * Closes dialog 3 and tells the user through a toast, using the unable_to_get_track_info string,
 * that track info could not be obtained.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

	final class Podcast_1604905449_e3a1aac9ac$18 implements Runnable {

			final Podcast_1604905449_e3a1aac9ac this$0;

			Podcast_1604905449_e3a1aac9ac$18(Podcast_1604905449_e3a1aac9ac activity) {
				this.this$0 = activity;
			}

			@Override
			public final void run() {
				this.this$0.removeDialog(3);
				Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
			}
		}
