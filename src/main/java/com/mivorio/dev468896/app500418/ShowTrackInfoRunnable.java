/*
 * Shows the track dialog for an item without fetched metadata. It removes dialog 3, resets and
 * prepares the activity's track state, fills the title and path from the item with a blank album,
 * artist, genre and description, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
	final Audio409615 activity;
	final AudioItem item;

		
	ShowTrackInfoRunnable(Audio409615 activity, AudioItem item) {
		super();
	    this.activity = activity;
	    this.item = item;
	}
	
	@Override
	public final void run() {
        activity.removeDialog(3);
        Audio409615.clearTrackInfoState(activity);

		Audio409615.prepareTrackDialog(activity);
		
		activity.title = item.title;
		activity.album = "";
		activity.artist = "";
		activity.genre = "";
		activity.description = "";
		activity.path = item.path;

		Audio409615.refreshTrackFields(activity);
		
		activity.trackInfoLoaded = true;
		activity.showDialog(2);
	}
}
