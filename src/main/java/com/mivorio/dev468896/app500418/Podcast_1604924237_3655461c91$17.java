/*
 * Fallback that shows dialog 2 with only the item's title and description, after removing dialog
 * 3. Artist, album, year and stream fields are blanked. Here the refresh runs before the fields
 * are set, not after.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924237_3655461c91$17 implements Runnable {
	private final Podcast_1604924237_3655461c91 activity;
	private final AudioItem item;
	
	Podcast_1604924237_3655461c91$17(Podcast_1604924237_3655461c91 main, AudioItem mp3) {
		activity = main;
		item = mp3;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Podcast_1604924237_3655461c91.clearTrackInfo(activity);
		Podcast_1604924237_3655461c91.refreshTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604924237_3655461c91.applyTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
