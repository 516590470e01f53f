/*
 * Shows track info using only the item's title and description, with the other fields blank, after
 * closing dialog 3 and pausing audio; it ends by showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409655$18 implements Runnable {
	private final Audio409655 audio;
	private final AudioItem item;

	Audio409655$18(Audio409655 dtfplayer, AudioItem audioItem) {
		audio = dtfplayer;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.pauseAudio();
		audio.startProgressTimer();
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.layoutTrackInfo();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
