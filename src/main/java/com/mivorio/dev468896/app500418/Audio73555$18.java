/*
 * Shows track info without metadata: it closes dialog 3, takes the title and location from the
 * item, leaves artist, album, genre and comment empty, marks info shown and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio73555$18 implements Runnable {

	final AudioItem item;
	final Audio73555 audio;

	Audio73555$18(Audio73555 av, AudioItem i) {
		audio = av;
		item = i;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio73555.access$4900(audio);
		Audio73555.access$5100(audio);
		audio.infoTitle = item.title;
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoComment = "";
		audio.infoLocation = item.location;
		Audio73555.access$4700(audio);
		audio.trackInfoShown = true;
		audio.showDialog(2);
	}
}
