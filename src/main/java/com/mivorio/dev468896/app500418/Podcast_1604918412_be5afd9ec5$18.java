/*
 * Runs when track info can't be had: it removes dialog 3 and shows a toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604918412_be5afd9ec5$18 implements Runnable {
	final Podcast_1604918412_be5afd9ec5 outer;

	Podcast_1604918412_be5afd9ec5$18(Podcast_1604918412_be5afd9ec5 podcast_1604918412_be5afd9ec5) {
		outer = podcast_1604918412_be5afd9ec5;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// The literal 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
