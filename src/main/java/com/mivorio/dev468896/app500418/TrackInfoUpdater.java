/*
 * Runnable that closes the track-loading dialogs and fills the activity's track-info fields from
 * the item. Only title and description are taken from the item, and the other fields are cleared.
 * It then prepares and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoUpdater implements Runnable {
	
	Podcast_1604927369_f6825365e6 activity;
	AudioItem item;
	
	TrackInfoUpdater(Podcast_1604927369_f6825365e6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.dismissLoadTrackProgressbar();
		activity.dismissLoadTrackDialog();
		
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The fields are assigned before this call, so the dialog is prepared from the new values.
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
