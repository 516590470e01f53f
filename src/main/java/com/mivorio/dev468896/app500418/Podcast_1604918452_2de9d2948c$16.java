/*
 * When metadata for the bound item arrives, it closes dialog 3, fills the activity's trackInfo
 * fields from the item and the TrackInfo, sets showingTrackInfo and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918452_2de9d2948c$16 implements MetadataListener {

	final AudioItem item;

	Podcast_1604918452_2de9d2948c$16(Podcast_1604918452_2de9d2948c activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Podcast_1604918452_2de9d2948c.access$4200(activity);
		activity.trackInfoTitle = item.title;
		// A null trackInfo still shows the dialog, with blank artist, album and year.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604918452_2de9d2948c.access$4000(activity);
		activity.showingTrackInfo = true;
		Podcast_1604918452_2de9d2948c.access$4400(activity);
		activity.showDialog(2);
	}

	final Podcast_1604918452_2de9d2948c activity;
}
