/*
 * Shows the track-info dialog for item with only its title and description, leaving artist, album,
 * year and trackInfoShoutcast blank; here the dialog is prepared before the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926567_221a05e830$17 implements Runnable {

	final Podcast_1604926567_221a05e830 activity;
	final AudioItem item;

	Podcast_1604926567_221a05e830$17(Podcast_1604926567_221a05e830 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.prepareTrackInfoDialog();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;		
		activity.showDialog(2);
	}
}
