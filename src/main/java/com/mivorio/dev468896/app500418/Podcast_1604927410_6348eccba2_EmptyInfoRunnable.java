/*
 * Runnable that fills the activity's track info from the item alone, blanking artist, album, year
 * and shoutcast, then redraws the track info and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927410_6348eccba2_EmptyInfoRunnable implements Runnable {

	private final Podcast_1604927410_6348eccba2 activity;
	private final AudioItem item;
	
	Podcast_1604927410_6348eccba2_EmptyInfoRunnable(Podcast_1604927410_6348eccba2 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed and the metadata loader cleared first, so the track-info fields
		// below are the only ones shown.
		activity.removeDialog(3);
		activity.clearMetadataLoader();
		activity.dismissView();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
