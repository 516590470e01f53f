/*
 * Shows track info for one audio item without any metadata: it removes dialog 3, fills only title
 * and description, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923279_9dff33cc4f$17 implements Runnable {
	
	final Podcast_1604923279_9dff33cc4f this$0;
    final AudioItem val$item;

	Podcast_1604923279_9dff33cc4f$17(Podcast_1604923279_9dff33cc4f activity, AudioItem item) {
		this.this$0 = activity;
		val$item = item;
	
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Podcast_1604923279_9dff33cc4f.access$4200(this.this$0);
		Podcast_1604923279_9dff33cc4f.access$4400(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		// Artist, album, year and shoutcast are cleared so no values from an earlier track show up
		// in the dialog.
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Podcast_1604923279_9dff33cc4f.access$4000(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
