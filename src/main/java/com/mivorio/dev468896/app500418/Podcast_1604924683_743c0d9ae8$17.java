/*
 * Shows track info using only the item's title and description, with artist, album, year and
 * shoutcast left blank. The view is refreshed straight after clearing, before the fields are
 * filled in again, and dialog 2 is shown last.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924683_743c0d9ae8$17 implements Runnable {
	private final Podcast_1604924683_743c0d9ae8 podcast;
	private final AudioItem item;
	Podcast_1604924683_743c0d9ae8$17(final Podcast_1604924683_743c0d9ae8 p, final AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public final void run() {
		final Podcast_1604924683_743c0d9ae8 activity = podcast;
		activity.removeDialog(3);
		Podcast_1604924683_743c0d9ae8.clearTrackInfo(activity);
		Podcast_1604924683_743c0d9ae8.updateTrackInfoView(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoShoutcast = "";
		activity.infoDescription = item.description;
		Podcast_1604924683_743c0d9ae8.prepareTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
