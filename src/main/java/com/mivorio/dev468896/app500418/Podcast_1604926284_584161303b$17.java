/*
 * Shows track info for the captured item without metadata: after removing dialog 3 it fills title
 * and description from the item, blanks the other fields and opens dialog 2. Here access$4400 runs
 * before the fields are set and before showingTrackInfo becomes true.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926284_584161303b$17 implements Runnable {
	final AudioItem item;
	final Podcast_1604926284_584161303b podcast;
	
	Podcast_1604926284_584161303b$17 (Podcast_1604926284_584161303b podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast_1604926284_584161303b.access$4200(podcast);
		Podcast_1604926284_584161303b.access$4400(podcast);
		podcast.trackInfoTitle = item.title;
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.description;
		Podcast_1604926284_584161303b.access$4000(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);						
	}
}
