/*
 * Fills the activity's track-info fields from the item alone, blanking artist, album, year and
 * Shoutcast, then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoEmptyRunnable implements Runnable {
	final Audio409640 activity;
	final AudioItem item;
	TrackInfoEmptyRunnable(Audio409640 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfoTexts();
		activity.setTrackInfoButtons();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The fields are set before updateTrackInfoIfShowing and showDialog so that both read this
		// item's values.
		activity.updateTrackInfoIfShowing();
		activity.trackInfoShowing = true;
		activity.showDialog(2);
	}
}
