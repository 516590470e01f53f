/*
 * Receives loaded track metadata and shows it in dialog 2 after removing dialog 3, taking title
 * and description from the item itself.
 */
package com.mivorio.dev468896.app500418;

final class TrackMetadataListener implements MetadataListener {
	final Audio409625 owner;
	final AudioItem item;

	TrackMetadataListener(Audio409625 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo ti) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = item.title;
		// A null TrackInfo still opens the dialog, with empty artist, album and year in its place.
		if (ti != null) {
			owner.trackInfoArtist = ti.artist;
			owner.trackInfoAlbum = ti.album;
			owner.trackInfoYear = ti.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The Shoutcast field is blanked on both branches, since only TrackInfo values are filled
		// from metadata.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
