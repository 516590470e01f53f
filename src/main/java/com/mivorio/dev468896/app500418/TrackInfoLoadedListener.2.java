/*
 * Fills the track-info fields from the loaded metadata and shows dialog 2. Title and description
 * always come from the item, and null metadata blanks the artist, album and year. Unlike
 * EmptyTrackInfoRunnable, prepareTrackInfoDialog runs after the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements TrackInfoCallback {

	final Audio409634 activity;
	final AudioItem item;
	
	TrackInfoLoadedListener(Audio409634 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo metadata) {
		activity.removeDialog(3);
		Audio409634.clearTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		if (metadata != null) {
			activity.trackInfoArtist = metadata.artist;
			activity.trackInfoAlbum = metadata.album;
			activity.trackInfoYear = metadata.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio409634.updateTrackInfoDisplay(activity);
		activity.showingTrackInfo = true;
		Audio409634.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}

}
