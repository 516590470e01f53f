/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604926567_221a05e830$18 implements Runnable {

	final Podcast_1604926567_221a05e830 activity;

	Podcast_1604926567_221a05e830$18(Podcast_1604926567_221a05e830 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
