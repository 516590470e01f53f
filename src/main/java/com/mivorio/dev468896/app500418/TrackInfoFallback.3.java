/*
 * Runnable that removes dialog 3 and fills the owner's track-info fields from the item alone,
 * leaving artist, album, year and shoutcast empty. It then marks track info as showing and opens
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {

	final Podcast_1604906145_52cc7ba1cc owner;
	final AudioItem item;

	TrackInfoFallback(Podcast_1604906145_52cc7ba1cc owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.doNotAutoOpenNextTime();
		owner.updateHandler();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updatePercentage();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
