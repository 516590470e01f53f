/*
 * Runnable that shows dialog 2 for one item with only its title and description. It blanks artist,
 * album, year and shoutcast, after first removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1609840851_422e779b62$17 implements Runnable {
	final AudioItem item;
	final Podcast_1609840851_422e779b62 this$0;

	Podcast_1609840851_422e779b62$17(Podcast_1609840851_422e779b62 podcast_1609840851_422e779b62, AudioItem audioitem) {
		this$0 = podcast_1609840851_422e779b62;
		item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Podcast_1609840851_422e779b62.access$4200(this$0);
		Podcast_1609840851_422e779b62.access$4400(this$0);
		this$0.trackInfoTitle = item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		Podcast_1609840851_422e779b62.access$4000(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
