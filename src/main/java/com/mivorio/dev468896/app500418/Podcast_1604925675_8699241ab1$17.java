/*
 * Shows track info for one audio item without metadata: it removes dialog 3 and clears the info
 * state before setting the fields, takes title and description from the item, empties artist,
 * album, year and shoutcast, refreshes the view and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925675_8699241ab1$17 implements Runnable {
	final Podcast_1604925675_8699241ab1 podcast;
	final AudioItem item;

	Podcast_1604925675_8699241ab1$17(Podcast_1604925675_8699241ab1 activity, AudioItem item) {
		podcast = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast_1604925675_8699241ab1.resetTrackInfo(podcast);
		Podcast_1604925675_8699241ab1.clearTrackInfoState(podcast);
		podcast.infoTitle = item.title;
		podcast.infoArtist = "";
		podcast.infoAlbum = "";
		podcast.infoYear = "";
		podcast.infoShoutcast = "";
		podcast.infoDescription = item.description;
		Podcast_1604925675_8699241ab1.refreshTrackInfoView(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
