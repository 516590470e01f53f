/*
 * Closes dialog 3 and shows a long toast saying that the track info could not be fetched, using
 * the owner as context.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class Podcast_1604924237_3655461c91$18 implements Runnable {
	private final Podcast_1604924237_3655461c91 activity;
	
	Podcast_1604924237_3655461c91$18(Podcast_1604924237_3655461c91 main) {
		activity = main;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
