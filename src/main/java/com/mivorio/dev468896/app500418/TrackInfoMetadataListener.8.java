/*
 * Metadata callback that removes dialog 3 and rebuilds the owner's track-info fields, taking the
 * title and description from the item and artist, album and year from the loaded info. It then
 * binds the fields, marks the info as showing, refreshes and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener {
	final Podcast_1604906226_e0f87a7170 owner;
	final AudioItem item;

	TrackInfoMetadataListener(Podcast_1604906226_e0f87a7170 owner,
			AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackInfo info) {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.trackInfoTitle = item.title;
		// A null info still shows the dialog, with artist, album and year left blank.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.bindTrackInfo();
		owner.showingTrackInfo = true;
		owner.refreshTrackInfoDialog();
		owner.showDialog(2);
	}

}
