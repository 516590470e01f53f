/*
 * Metadata listener that fills the activity's track-info fields from the loaded metadata and the
 * item, then marks track info as shown and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926756_6d64b2eaf5$16 implements MetadataListener {
	final Podcast_1604926756_6d64b2eaf5 activity;

	final AudioItem item;

	Podcast_1604926756_6d64b2eaf5$16(final Podcast_1604926756_6d64b2eaf5 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		Podcast_1604926756_6d64b2eaf5.access$4200(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		// A null trackInfo still opens the dialog, with artist, album and year set to empty
		// strings so values from an earlier track are not shown.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		// Cleared on every call.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Podcast_1604926756_6d64b2eaf5.access$4000(this.activity);
		this.activity.showingTrackInfo = true;
		Podcast_1604926756_6d64b2eaf5.access$4400(this.activity);
		this.activity.showDialog(2);
	}
}
