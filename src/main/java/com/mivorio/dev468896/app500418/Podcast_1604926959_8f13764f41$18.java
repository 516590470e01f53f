/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926959_8f13764f41$18 implements Runnable {
	final Podcast_1604926959_8f13764f41 this$0;
	
	Podcast_1604926959_8f13764f41$18(Podcast_1604926959_8f13764f41 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
