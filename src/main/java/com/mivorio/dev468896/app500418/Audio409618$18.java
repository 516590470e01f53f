/*
 * Shows the track info dialog without metadata. Title and description come from the track, and the
 * other fields are left empty. Unlike the metadata listener, it prepares the dialog before the
 * fields are filled, then updates the views and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409618$18 implements Runnable {
	final Audio409618 activity;

	final AudioItem item;

	Audio409618$18(Audio409618 audio409618, AudioItem audioitem) {
		activity = audio409618;
		item = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio409618.clearTrackInfo(activity);
		Audio409618.prepareTrackInfoDialog(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio409618.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
