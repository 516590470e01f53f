/*
 * Metadata callback that closes dialog 3, fills the activity's track-info fields and then shows
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409624$17 implements MetadataListener {
    final Audio409624 activity;
    final AudioItem item;

	Audio409624$17(Audio409624 audio409624, AudioItem audioItem) {
		activity = audio409624;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio409624.access$4900(activity);
		// Title and file name always come from the item, and the comment is always cleared.
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoGenre = trackInfo.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		activity.trackInfoComment = "";
		activity.trackInfoFileName = item.fileName;
		Audio409624.access$4700(activity);
		activity.trackInfoUpdated = true;
		Audio409624.access$5100(activity);
		activity.showDialog(2);		
	}
};
