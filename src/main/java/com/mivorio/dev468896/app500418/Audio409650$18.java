/*
 * Shows the track-info dialog for one item without fetched metadata: removes dialog 3, takes title
 * and description from the item, blanks artist, album, year and shoutcast, and shows dialog 2.
 * Unlike the metadata listener, it calls access$5100 before setting the fields rather than after.
 */
package com.mivorio.dev468896.app500418;

final class Audio409650$18 implements Runnable {
    final Audio409650 activity;
    final AudioItem item;

    Audio409650$18(Audio409650 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio409650.access$4900(activity);
	
		// show dialog to user
		Audio409650.access$5100(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;                                
		Audio409650.access$4700(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
