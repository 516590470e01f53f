/*
 * Closes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info text.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class UnableToLoadTrackInfo implements Runnable {
	
	private final Podcast_1604924561_14d731bb0c owner;
	
	UnableToLoadTrackInfo(final Podcast_1604924561_14d731bb0c owner) {
	
		this.owner = owner;
	}
	
	@Override
	public final void run() {
	
		owner.removeDialog(3);
		
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
