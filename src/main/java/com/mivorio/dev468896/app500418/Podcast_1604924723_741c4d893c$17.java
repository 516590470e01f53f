/*
 * Shows dialog 2 from the item alone, with artist, album, year and shoutcast blanked, after
 * removing dialog 3. Unlike the metadata listener, it calls access$4400 before the fields are set
 * rather than after setting showingTrackInfo.
 */
package com.mivorio.dev468896.app500418;

// Shows the track info dialog with only the item's own title and description
final class Podcast_1604924723_741c4d893c$17 implements Runnable {
	final Podcast_1604924723_741c4d893c this$0;
	final AudioItem val$item;

	Podcast_1604924723_741c4d893c$17(Podcast_1604924723_741c4d893c activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Podcast_1604924723_741c4d893c.access$4200(this.this$0);
		Podcast_1604924723_741c4d893c.access$4400(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Podcast_1604924723_741c4d893c.access$4000(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
