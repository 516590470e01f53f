/*
 * Shows the item's details without fetched metadata: removes dialog 3, takes title and description
 * from the AudioItem, blanks artist, album, year and shoutcast, then opens dialog 2. Unlike the
 * metadata listener, access$4400 runs before the fields are filled, not after.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906064_e4558ff3fe$17 implements Runnable {
	final Podcast_1604906064_e4558ff3fe this$0;
	final AudioItem val$item;

	Podcast_1604906064_e4558ff3fe$17(Podcast_1604906064_e4558ff3fe paramPodcast, AudioItem paramAudioItem) {
		this.this$0 = paramPodcast;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Podcast_1604906064_e4558ff3fe.access$4200(this.this$0);
		Podcast_1604906064_e4558ff3fe.access$4400(this.this$0);
		this.this$0.trackTitle = this.val$item.title;
		this.this$0.trackArtist = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackYear = "";
		this.this$0.trackShoutcast = "";
		this.this$0.trackDescription = this.val$item.description;
		Podcast_1604906064_e4558ff3fe.access$4000(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
