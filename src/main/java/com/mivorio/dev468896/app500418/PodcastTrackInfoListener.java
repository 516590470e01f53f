/*
 * Fills the outer object's track-info fields when an item's metadata arrives, then swaps dialog 3
 * for dialog 2; title and description come from the item, while artist, album and year come from
 * the TrackInfo or are empty when it is null.
 */
package com.mivorio.dev468896.app500418;

final class PodcastTrackInfoListener implements
		MetadataListener {
	private final Podcast_1604905772_f0a7ca8fc0 outer;
	private final AudioItem item;
	
	PodcastTrackInfoListener(
			final Podcast_1604905772_f0a7ca8fc0 outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		Podcast_1604905772_f0a7ca8fc0.access$4200(outer);
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast_1604905772_f0a7ca8fc0.access$4000(outer);
		outer.showingTrackInfo = true;
		// Called after showingTrackInfo is set here, whereas the refresh task calls it before
		// filling the fields.
		Podcast_1604905772_f0a7ca8fc0.access$4400(outer);
		outer.showDialog(2);
	}
}
