/*
 * Shows the track-info dialog with only the item's title and description, leaving artist, album,
 * year and shoutcast blank, after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class AudioDetailsFallback implements Runnable {
	private final Audio409667 activity;
	private final AudioItem item;

	AudioDetailsFallback(Audio409667 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		// Here the dialog is prepared before the fields are filled.
		activity.prepareTrackInfoDialog();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoView();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
