/*
 * Fills the activity's track info from the item alone and opens dialog 2; unlike the metadata
 * listener, it resets the flag before the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class EmptyTrackInfoRunnable implements Runnable {
	final Audio409709 activity;
	final AudioItem item;

	EmptyTrackInfoRunnable(Audio409709 activity, AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	}

	// Shows the track info dialog without artist, album or year
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.resetTrackInfoFlag();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.bindTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
