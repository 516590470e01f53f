/*
 * Receives metadata for one audio item and fills the activity's track info fields from the item
 * and the metadata, then clears the image and shows dialog 2. Unlike the fallback runnable, it
 * refreshes the track info state only after the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener {
	final Audio409651 activity;

	final AudioItem item;

	TrackInfoMetadataListener(final Audio409651 audio409651,
			final AudioItem audioItem) {
		activity = audio409651;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		activity.removeDialog(3);
		activity.cancelTrackInfoRequest();
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year left empty instead of
		// failing.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.clearTrackInfoByImage();
		activity.showingTrackInfo = true;
		activity.updateTrackInfoState();
		activity.showDialog(2);
	}
}
