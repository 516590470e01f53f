/*
 * Shows track info for one item without loaded metadata: it closes dialog 3, hides the main
 * buttons, fills only title and description, blanks the other track-info fields, switches the
 * player view and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

import android.view.View;

final class InfoReadyRunnable implements Runnable {
	
	final Podcast_1604925959_d9ae370a0c owner;
	final AudioItem item;
	
	InfoReadyRunnable(Podcast_1604925959_d9ae370a0c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.unregisterForContextMenu(owner.downloadOverlay);
		owner.mainButtons.setVisibility(View.GONE);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.showNextPlayerView();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
