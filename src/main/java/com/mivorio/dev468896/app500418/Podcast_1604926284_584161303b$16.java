/*
 * Fills the podcast screen's track info fields once metadata for the captured item arrives, then
 * removes dialog 3 and opens dialog 2. Title and description always come from the item; artist,
 * album and year come from the metadata.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926284_584161303b$16 implements MetadataListener {
	final AudioItem item;
	final Podcast_1604926284_584161303b podcast;
	
	Podcast_1604926284_584161303b$16 (Podcast_1604926284_584161303b podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded (TrackInfo metadata) {
		podcast.removeDialog(3);
		Podcast_1604926284_584161303b.access$4200(podcast);
		podcast.trackInfoTitle = item.title;
		// Null metadata blanks these fields so values left from an earlier track do not show in
		// the dialog.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.artist;
			podcast.trackInfoAlbum = metadata.album;
			podcast.trackInfoYear = metadata.year;
		}	
		else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		Podcast_1604926284_584161303b.access$4000(podcast);
		podcast.showingTrackInfo = true;
		Podcast_1604926284_584161303b.access$4400(podcast);
		podcast.showDialog(2);						
	}
}
