/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the outer
 * object as context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604903647_ca9066e304$18 implements Runnable {
	final Podcast_1604903647_ca9066e304 this$0;

	Podcast_1604903647_ca9066e304$18(final Podcast_1604903647_ca9066e304 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
