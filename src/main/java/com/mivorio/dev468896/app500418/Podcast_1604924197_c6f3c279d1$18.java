/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924197_c6f3c279d1$18 implements Runnable {
	final /* synthetic */ Podcast_1604924197_c6f3c279d1 this$0;
	
		Podcast_1604924197_c6f3c279d1$18(Podcast_1604924197_c6f3c279d1 activity) {
		this$0 = activity;
	}

		@Override
		public final void run() {
			this$0.removeDialog(3);
			Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
