/*
 * Called when metadata arrives for an item: it removes dialog 3, sets the podcast's track fields
 * from the item's title and description and the metadata's artist, album and year, refreshes the
 * views, and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements MetadataListener {
	private final AudioItem item;
	private final Podcast_1604903945_ab3a41539d podcast;
	
	TrackInfoLoadedListener(Podcast_1604903945_ab3a41539d podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		podcast.removeDialog(3);
		Podcast_1604903945_ab3a41539d.clearTrackInfo(podcast);
		podcast.trackTitle = item.title;
		// Null metadata leaves the same blank artist, album and year fields as
		// TrackInfoFallbackRunnable.
		if (trackInfo != null) {
			podcast.trackArtist = trackInfo.artist;
			podcast.trackAlbum = trackInfo.album;
			podcast.trackYear = trackInfo.year;
		} else {
			podcast.trackArtist = "";
			podcast.trackAlbum = "";
			podcast.trackYear = "";
		}
		// This path always leaves the shoutcast field blank, whatever the metadata holds.
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.description;
		Podcast_1604903945_ab3a41539d.updateTrackInfoViews(podcast);
		podcast.showingTrackInfo = true;
		Podcast_1604903945_ab3a41539d.prepareTrackInfoDialog(podcast);
		podcast.showDialog(2);
	}
}
