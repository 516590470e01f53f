/*
 * Shows track info with only the item's title and description, all other fields blank, removing
 * dialog 3 and showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio73565$18 implements Runnable {

	final Audio73565 audio;
	final AudioItem item;

	Audio73565$18(Audio73565 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio73565.resetTrackInfo(audio);
		// Called before the fields are assigned here.
		Audio73565.prepareTrackInfo(audio);
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio73565.refreshTrackInfo(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
