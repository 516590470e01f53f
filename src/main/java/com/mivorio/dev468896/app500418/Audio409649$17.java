/*
 * Metadata callback for one AudioItem: removes dialog 3 and the owner's views, sets the track info
 * fields from the item and the metadata, recreates the views and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409649$17 implements MetadataListener {

	Audio409649$17(Audio409649 owner2, AudioItem audioItem2) {
		super();
		owner = owner2;
		item = audioItem2;
	}
	final Audio409649 owner;
	final AudioItem item;

	@Override
	public final void onMetadata(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.removeViews();
		owner.trackInfoTitle = item.title;

		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			// Null metadata still shows dialog 2, with these fields empty.
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		owner.createViews();
		owner.showingTrackInfo = true;
		owner.requestTitleFocus();
		owner.showDialog(2);
	}
}
