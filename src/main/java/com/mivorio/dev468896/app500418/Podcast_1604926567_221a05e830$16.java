/*
 * Metadata callback for item that fills the activity's track-info fields, removes dialog 3, shows
 * dialog 2 and marks track info as showing.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926567_221a05e830$16 implements MetadataListener {

	final Podcast_1604926567_221a05e830 activity;
	final AudioItem item;

	Podcast_1604926567_221a05e830$16(Podcast_1604926567_221a05e830 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.title;
		// A null trackInfo still shows the dialog, with artist, album and year blank; title and
		// description always come from item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;		
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
