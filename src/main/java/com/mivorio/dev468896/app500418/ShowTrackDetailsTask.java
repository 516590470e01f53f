/*
 * Fills the same track-info fields as the metadata callback, but without metadata: artist, album,
 * year and shoutcast are blank, and the title and description come from the item. It then opens
 * the track info dialog.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackDetailsTask implements Runnable {
	final Podcast_1604905490_98cb90a0b8 podcast;
	final AudioItem audioItem;
	
	ShowTrackDetailsTask(Podcast_1604905490_98cb90a0b8 aCallback, AudioItem aItem) {
		podcast = aCallback;
		audioItem = aItem;
	}
	
	@Override
	public final void run() {
		// progress dialog
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = audioItem.title;
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = audioItem.description;
		// Each newly shown item starts its dialog scrolled to the top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		// track info dialog
		podcast.showDialog(2);
	}
}
