/*
 * Used when no metadata is available: replaces one dialog with the track-info dialog, filling only
 * the item's title and description and blanking artist, album, year and shoutcast fields before
 * refreshing the views.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the track information dialog with only the item's title and description
 */
final class TrackInfoFallbackRunnable implements Runnable {
	final AudioItem item;
	final Audio409665 owner;
	
	TrackInfoFallbackRunnable(Audio409665 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio409665.prepareTrackInfo(owner);
		Audio409665.resetTrackInfoFlags(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audio409665.refreshTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
