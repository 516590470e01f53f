/*
 * When metadata for an item arrives, closes dialog 3, resets and refills the owner's track-info
 * fields from the item and the returned track info, refreshes the views and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener {
	final Audio409636 owner;
	final AudioItem item;
	TrackInfoMetadataListener(Audio409636 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo ti) {
		owner.removeDialog(3);
		Audio409636.resetTrackInfoState(owner);
		owner.trackInfoTitle = item.title;
		// A null track info still opens the dialog, with artist, album and year left blank.
		if (ti != null) {
			owner.trackInfoArtist = ti.artist;
			owner.trackInfoAlbum = ti.album;
			owner.trackInfoYear = ti.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The shoutcast text is always blank on this path.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audio409636.refreshTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		Audio409636.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}

}
