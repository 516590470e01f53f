/*
 * Metadata callback for one audio item that closes dialog 3, resets the screen's track-info fields
 * and fills them from the loaded TrackInfo. When trackInfo is null, artist, album and year become
 * empty strings. The item always supplies title and description. It then prepares album art, marks
 * the info as showing, opens the cache and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927289_38da47325f$16 implements MetadataListener {
	final Podcast_1604927289_38da47325f	podcast;
	final AudioItem						item;

	Podcast_1604927289_38da47325f$16(Podcast_1604927289_38da47325f podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.podcast.removeDialog(3);
		this.podcast.cleanupTrackInfo();
		this.podcast.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			this.podcast.trackInfoArtist = trackInfo.artist;
			this.podcast.trackInfoAlbum = trackInfo.album;
			this.podcast.trackInfoYear = trackInfo.year;
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.description;
		this.podcast.prepTrackInfoAlbumArt();
		this.podcast.showingTrackInfo = true;
		this.podcast.openTrackInfoCache();
		this.podcast.showDialog(2);
	}
}
