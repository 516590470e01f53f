/*
 * When metadata arrives, it drops dialog 3, refills the activity's track-info fields from the item
 * and the TrackInfo, binds them, marks them showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener {
	final Audio409709 activity;
	final AudioItem item;

	TrackInfoMetadataListener(Audio409709 activity, AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.title;
		// A null TrackInfo gives blank artist, album and year, not nulls; the fields are set
		// before bindTrackInfo so the binding sees them.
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
		activity.bindTrackInfo();
		activity.showingTrackInfo = true;
		activity.resetTrackInfoFlag();
		activity.showDialog(2);
	}
}
