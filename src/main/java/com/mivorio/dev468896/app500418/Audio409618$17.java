/*
 * Handles loaded metadata for one track. It removes dialog 3, clears the activity's track info
 * fields, and fills them from the metadata if there is any and from the track if there is not. It
 * then updates the views and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409618$17 implements MetadataListener {
	final Audio409618 activity;

	final AudioItem item;

	Audio409618$17(Audio409618 audio409618, AudioItem audioitem) {
		activity = audio409618;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio409618.clearTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		// The title and description always come from the track. With no metadata, artist, album
		// and year are set to empty strings.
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
		Audio409618.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audio409618.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
