/*
 * Fills the Podcast activity's track info fields from the item and its loaded metadata, then shows
 * the info dialog. A null TrackInfo yields empty artist, album and year strings rather than nulls.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924683_743c0d9ae8$16 implements MetadataListener {
	private final Podcast_1604924683_743c0d9ae8 podcast;
	private final AudioItem item;
	Podcast_1604924683_743c0d9ae8$16(final Podcast_1604924683_743c0d9ae8 p, final AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		podcast.removeDialog(3);
		Podcast_1604924683_743c0d9ae8.clearTrackInfo(podcast);
		podcast.infoTitle = item.title;
		if (info != null) {
			podcast.infoArtist = info.artist;
			podcast.infoAlbum = info.album;
			podcast.infoYear = info.year;
		}
		else {
			podcast.infoArtist = "";
			podcast.infoAlbum = "";
			podcast.infoYear = "";
		}
		podcast.infoShoutcast = "";
		podcast.infoDescription = item.description;
		// Prepared only after every field is set, and showingTrackInfo is raised before the view
		// refresh so the refresh sees the dialog as showing.
		Podcast_1604924683_743c0d9ae8.prepareTrackInfo(podcast);
		podcast.showingTrackInfo = true;
		Podcast_1604924683_743c0d9ae8.updateTrackInfoView(podcast);
		podcast.showDialog(2);
	}
}
