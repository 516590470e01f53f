/*
 * Metadata callback that removes dialog 3 and opens dialog 2. The owner's track-info fields come
 * from the item's title and description plus artist, album and year from the loaded TrackInfo. A
 * null result leaves those three fields empty, and shoutcast is always cleared.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener {

	final Podcast_1604906145_52cc7ba1cc owner;
	final AudioItem item;

	TrackInfoListener(Podcast_1604906145_52cc7ba1cc owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		owner.removeDialog(3);
		owner.doNotAutoOpenNextTime();
		owner.trackInfoTitle = item.title;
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
		owner.updatePercentage();
		owner.showingTrackInfo = true;
		owner.updateHandler();
		owner.showDialog(2);
	}
}
