/*
 * Removes dialog 3 and tells the user, in a long toast, that track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604923279_9dff33cc4f$18 implements Runnable {
	final Podcast_1604923279_9dff33cc4f this$0;

	Podcast_1604923279_9dff33cc4f$18(Podcast_1604923279_9dff33cc4f activity) {
		this.this$0 = activity;
		
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
