/*
 * Runnable doing the same track-info update without metadata: only the item's title and
 * description are shown, the other track fields are emptied, and dialog 3 gives way to dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604912593_db2177b769$17 implements Runnable {
	final AudioItem item;
	final Podcast_1604912593_db2177b769 this$0;

	Podcast_1604912593_db2177b769$17(Podcast_1604912593_db2177b769 this$0, AudioItem audioitem) {
		super();
		this.this$0 = this$0;
		this.item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.canSaveBookmark();
		this$0.updateRemote();
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackShoutcast = "";
		this$0.trackDescription = item.description;
		this$0.updateTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
