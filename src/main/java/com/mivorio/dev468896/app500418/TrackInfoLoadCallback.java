/*
 * Metadata listener that fills the owner's track-info fields from the loaded TrackInfo, or blanks
 * artist, album and year when it is null, takes title and description from the item, refreshes the
 * views, then swaps one dialog for the track-info dialog.
 */
package com.mivorio.dev468896.app500418;

/**
 * Shows the track information dialog once metadata for the item has been loaded
 */
final class TrackInfoLoadCallback implements MetadataListener {
	final AudioItem item;
	final Audio409665 owner;
	
	TrackInfoLoadCallback(Audio409665 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo ti) {
		owner.removeDialog(3);
		Audio409665.prepareTrackInfo(owner);
		owner.trackInfoTitle = item.title;
		if (ti != null) {
			owner.trackInfoArtist = ti.artist;
			owner.trackInfoAlbum = ti.album;
			owner.trackInfoYear = ti.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audio409665.refreshTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		Audio409665.resetTrackInfoFlags(owner);
		owner.showDialog(2);
	}
}
