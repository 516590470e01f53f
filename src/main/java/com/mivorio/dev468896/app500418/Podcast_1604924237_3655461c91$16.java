/*
 * Fills the owner's track-info fields when metadata for one track arrives, then swaps dialog 3 for
 * dialog 2. The title and description come from the item. Artist, album and year come from the
 * metadata, or are blank when it is null. The fields are cleared, set, applied and then refreshed.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924237_3655461c91$16 implements MetadataListener {
	private final Podcast_1604924237_3655461c91 activity;
	private final AudioItem item;
	
	Podcast_1604924237_3655461c91$16(Podcast_1604924237_3655461c91 main, AudioItem mp3) {
		activity = main;
		item = mp3;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		activity.removeDialog(3);
		Podcast_1604924237_3655461c91.clearTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		if(null != info) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604924237_3655461c91.applyTrackInfo(activity);
		activity.showingTrackInfo = true;
		Podcast_1604924237_3655461c91.refreshTrackInfo(activity);
		activity.showDialog(2);
	}
}
