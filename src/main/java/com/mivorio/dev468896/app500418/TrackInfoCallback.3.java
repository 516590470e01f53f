package com.mivorio.dev468896.app500418;

/**
 * Fills the activity's track-info fields for one item, then shows dialog 2.
 */
final class TrackInfoCallback implements MetadataListener {
	Podcast_1604927369_f6825365e6 activity;
	AudioItem item;

	TrackInfoCallback(Podcast_1604927369_f6825365e6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.dismissLoadTrackProgressbar();
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// Fields must be set before this call so the dialog reflects this item.
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.dismissLoadTrackDialog();
		activity.showDialog(2);
	}
}
