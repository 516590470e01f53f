/*
 * Runnable for when only the item's own data is available: it drops the pending request and
 * refreshes the track info state first, then fills title and description from the item, blanks
 * artist, album, year and shoutcast, clears the image and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallbackTask implements Runnable {
	final Audio409651 activity;

	final AudioItem item;

	TrackInfoFallbackTask(final Audio409651 audio409651,
			final AudioItem audioItem) {
		activity = audio409651;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.cancelTrackInfoRequest();
		activity.updateTrackInfoState();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.clearTrackInfoByImage();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
