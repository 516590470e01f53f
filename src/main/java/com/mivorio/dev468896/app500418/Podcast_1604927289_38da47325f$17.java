/*
 * Runnable for one audio item that shows track info with no metadata: after closing dialog 3 it
 * resets the fields and opens the cache. Only title and description come from the item, and
 * artist, album, year and Shoutcast stay empty. It then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927289_38da47325f$17 implements Runnable {
	final Podcast_1604927289_38da47325f	podcast;
	final AudioItem						item;

	Podcast_1604927289_38da47325f$17(Podcast_1604927289_38da47325f podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.cleanupTrackInfo();
		this.podcast.openTrackInfoCache();
		this.podcast.trackInfoTitle = this.item.title;
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.description;
		this.podcast.prepTrackInfoAlbumArt();
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
