/*
 * Fills the owner's track-info fields from the item's title and description alone, blanking
 * artist, album, year and shoutcast, then binds them and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoEmptyRunnable implements Runnable {
	final Podcast_1604906226_e0f87a7170 owner;
	final AudioItem item;

	TrackInfoEmptyRunnable(Podcast_1604906226_e0f87a7170 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		// The dialog is refreshed here before the fields are set, unlike the metadata listener,
		// which refreshes after binding.
		owner.refreshTrackInfoDialog();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.bindTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
