/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604912593_db2177b769$18 implements Runnable {
	final Podcast_1604912593_db2177b769 this$0;

	Podcast_1604912593_db2177b769$18(Podcast_1604912593_db2177b769 this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
