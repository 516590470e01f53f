/*
 * Fills the activity's track fields once an item's metadata arrives, then shows dialog 2. The
 * title and path come from the item; the album, artist and genre come from trackInfo, or are blank
 * when it is null.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedCallback implements MetadataListener {
	final Audio409615 activity;
	final AudioItem item;
		
	TrackInfoLoadedCallback(Audio409615 activity, AudioItem item) {
		super();
	    this.activity = activity;
	    this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio409615.clearTrackInfoState(activity);
	    activity.title = item.title;
		if(trackInfo != null) {
			activity.album = trackInfo.album;
			activity.artist = trackInfo.artist;
			activity.genre = trackInfo.genre;
		} else {
			activity.album = "";
			activity.artist = "";
			activity.genre = "";
		}
		
		// The description is cleared whether or not metadata was found, the same as when no
		// metadata was fetched.
		activity.description = "";
		activity.path = item.path;
		Audio409615.refreshTrackFields(activity);
		activity.trackInfoLoaded = true;
		Audio409615.prepareTrackDialog(activity);
		activity.showDialog(2);
	}
}
