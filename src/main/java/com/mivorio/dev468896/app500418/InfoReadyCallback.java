/*
 * Receives the metadata loaded for one audio item, closes dialog 3, fills the owner's track-info
 * fields from the item and the metadata, switches to the next player view and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

import android.view.View;

// Get metadata
final class InfoReadyCallback implements MetadataListener {

	final Podcast_1604925959_d9ae370a0c owner;
	final AudioItem item;
	
	InfoReadyCallback(Podcast_1604925959_d9ae370a0c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		
		owner.removeDialog(3);
		owner.unregisterForContextMenu(owner.downloadOverlay);
		owner.trackInfoTitle = item.title;
		
		// A null result still opens the info view, with artist, album and year set to empty
		// strings so no values from an earlier track remain.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.showNextPlayerView();
		owner.showingTrackInfo = true;
		owner.mainButtons.setVisibility(View.GONE);
		
		owner.showDialog(2);
	}
}
