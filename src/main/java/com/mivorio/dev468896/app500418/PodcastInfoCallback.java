/*
 * Fills the podcast object's track-info fields from one audio item and its loaded metadata, and
 * clears the pending task reference. It then opens the track info dialog.
 */
package com.mivorio.dev468896.app500418;

final class PodcastInfoCallback implements MetadataListener {
	final Podcast_1604905490_98cb90a0b8 podcast;
	final AudioItem audioItem;

	PodcastInfoCallback(Podcast_1604905490_98cb90a0b8 aCallback, AudioItem aItem) {
		podcast = aCallback;
		audioItem = aItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		// progress dialog
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = audioItem.title;
		// A null info still opens the dialog: artist, album and year fall back to empty strings,
		// while the title and description always come from the item.
		if (info != null) {
			podcast.trackInfoArtist = info.artist;
			podcast.trackInfoAlbum = info.album;
			podcast.trackInfoYear = info.year;
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = audioItem.description;
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		// track info dialog
		podcast.showDialog(2);
	}
}
