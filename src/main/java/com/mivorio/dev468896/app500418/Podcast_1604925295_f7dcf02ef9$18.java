/*
 * Removes dialog 3 and shows a toast built from the unable_to_get_track_info string resource.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604925295_f7dcf02ef9$18 implements Runnable {
	
	final Podcast_1604925295_f7dcf02ef9 outer;

	Podcast_1604925295_f7dcf02ef9$18(Podcast_1604925295_f7dcf02ef9 activity) {
		outer = activity;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

}
