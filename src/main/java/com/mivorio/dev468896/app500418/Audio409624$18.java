/*
 * Fallback that closes dialog 3 and shows dialog 2 with only the item's title and file name, every
 * other track-info field empty.
 */
package com.mivorio.dev468896.app500418;

final class Audio409624$18 implements Runnable {
    final Audio409624 activity;
    final AudioItem item;

	Audio409624$18(Audio409624 audio409624, AudioItem audioItem) {
		activity = audio409624;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio409624.access$4900(activity);
		// Unlike the metadata callback, access$5100 runs here before the fields are filled.
		Audio409624.access$5100(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoComment = "";
		activity.trackInfoFileName = item.fileName;
		Audio409624.access$4700(activity);
		activity.trackInfoUpdated = true;
		activity.showDialog(2);		
	}
};
