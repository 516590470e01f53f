/*
 * Fills the activity's track-info fields and opens the info dialog once metadata arrives. Title
 * and description always come from the audio item; artist, album and year come from the metadata.
 * The Shoutcast field is always cleared.
 */
package com.mivorio.dev468896.app500418;

/**
 * Listener that shows the track info once its metadata is loaded.
 */
final class Podcast_1604903864_2dbaf0ff0d$16 implements MetadataListener {
	final Podcast_1604903864_2dbaf0ff0d activity;
	final AudioItem item;

	Podcast_1604903864_2dbaf0ff0d$16(Podcast_1604903864_2dbaf0ff0d act, AudioItem i) {
		activity = act;
		item = i;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo metadata) {
		// dialog 3 is the loading dialog, dialog 2 the track info dialog
		activity.removeDialog(3);
		activity.hideLoadingIndicator();
        activity.trackInfoTitle = item.title;
        // Null metadata blanks these three fields rather than leaving values from a previous
        // track.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.artist;
            activity.trackInfoAlbum = metadata.album;
            activity.trackInfoYear = metadata.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.setInfoButton();
        activity.showDialog(2);
	}
}
