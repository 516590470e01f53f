/*
 * Fills the activity's track-info fields from the item's title and description only, blanks the
 * artist, album, year and shoutcast fields, then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class EmptyTrackInfoRunnable implements Runnable {

	final Audio409634 activity;
	final AudioItem item;
	
	EmptyTrackInfoRunnable(Audio409634 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio409634.clearTrackInfo(activity);
		Audio409634.prepareTrackInfoDialog(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio409634.updateTrackInfoDisplay(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
