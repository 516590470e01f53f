/*
 * Swaps the progress dialog for the track info dialog. It fills only the title and description
 * from the audio item and leaves the artist, album, year and shoutcast fields empty before
 * refreshing the activity's display.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
	final Podcast_1604905407_f228f3e13a activity;
	final AudioItem item;
	
	ShowTrackInfoRunnable(final Podcast_1604905407_f228f3e13a activity, final AudioItem item){
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Dialog 3: track info progress, dialog 2: track info
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.onTrackInfoReady();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		
		activity.updateTrackInfo();
        
		activity.showingTrackInfo = true;
        activity.showDialog(2);
	}

}
