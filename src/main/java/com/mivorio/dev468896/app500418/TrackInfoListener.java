/*
 * Shows loaded metadata for an item in the activity: title and description come from the item,
 * artist, album and year come from the result, and shoutcast is always cleared before dialog 3 is
 * replaced by dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener {
	final Audio409617 activity;
	final AudioItem item;
	
	TrackInfoListener(Audio409617 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo result) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.title;
		if (result != null) {
			activity.trackInfoArtist = result.artist;
			activity.trackInfoAlbum = result.album;
			activity.trackInfoYear = result.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
        activity.loadAds();
		activity.showDialog(2);
	}
}
