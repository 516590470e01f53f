/*
 * Removes dialog 3 from the owning activity and shows a long toast saying the track info could not
 * be fetched.
 */
package com.mivorio.dev468896.app500418;

import android.widget.Toast;

final class InfoFailedRunnable implements Runnable {
	
	final Podcast_1604925959_d9ae370a0c owner; 
	
	InfoFailedRunnable(Podcast_1604925959_d9ae370a0c owner) {
		this.owner = owner; 
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
