/*
 * Runnable that fills the activity's track info from the item alone, with title and description
 * taken from it and artist, album, year and shoutcast blanked. It then refreshes the info, marks
 * it as showing and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {
	final Audio409617 activity;
	final AudioItem item;

	TrackInfoFallback(Audio409617 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.loadAds();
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
