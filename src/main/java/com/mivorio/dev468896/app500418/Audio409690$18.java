/*
 * Runnable that fills the player's downloaded* fields from the item's title and description only,
 * leaving artist, album, genre and notes empty. Unlike Audio409690$17, it calls access$5100 before
 * setting the fields and raising trackInfoReady, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409690$18 implements Runnable {
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audio409690.access$4900(this$0);
		Audio409690.access$5100(this$0);
		this$0.downloadedTitle = item.title;
		this$0.downloadedArtist = "";
		this$0.downloadedAlbum = "";
		this$0.downloadedGenre = "";
		this$0.downloadedNotes = "";
		this$0.downloadedDescription = item.description;
		Audio409690.access$4700(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	Audio409690$18(Audio409690 player, AudioItem item) {
		super();
		this.this$0 = player;
		this.item = item;
	}

	final Audio409690 this$0;
	final AudioItem item;
}
