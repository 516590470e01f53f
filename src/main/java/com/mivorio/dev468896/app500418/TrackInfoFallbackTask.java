/*
 * Runnable that replaces the progress dialog with the track info dialog, filling only the title
 * and description from the item and setting artist, album, year and shoutcast to empty strings. It
 * sets showingTrackInfo before showDialog.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class TrackInfoFallbackTask implements Runnable {

	final AudioItem item;
	final Audio409631 owner;

	TrackInfoFallbackTask(Audio409631 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Audio409631.clearTrackInfo(this.owner);
		// The views are refreshed here, before the new field values are assigned below.
		Audio409631.refreshTrackInfoViews(this.owner);
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		Audio409631.prepareTrackInfo(this.owner);
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
