package com.mivorio.dev468896.app500418;

/**
 * Shows the track info for an item without metadata.
 */
final class Podcast_1604903864_2dbaf0ff0d$17 implements Runnable {
	final Podcast_1604903864_2dbaf0ff0d activity;
	final AudioItem item;

	Podcast_1604903864_2dbaf0ff0d$17(Podcast_1604903864_2dbaf0ff0d act, AudioItem i) {
		activity = act;
		item = i;
	}

	@Override
	public final void run() {
		// dialog 3 is the loading dialog, dialog 2 the track info dialog
		activity.removeDialog(3);
		activity.hideLoadingIndicator();
		// Here setInfoButton runs before showingTrackInfo is set to true.
		activity.setInfoButton();
        activity.trackInfoTitle = item.title;
        // All metadata fields are blanked, so the dialog keeps nothing from an earlier track. Only
        // the title and description come from the item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoDialog();
		activity.showingTrackInfo = true;
        activity.showDialog(2);
	}
}
