/*
 * Fills the activity's track-info fields when metadata for one audio item arrives, then removes
 * dialog 3 and shows dialog 2. Title and description always come from the item, while artist,
 * album and year come from the TrackInfo or become "" when it is null; shoutcast is always "".
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925675_8699241ab1$16 implements MetadataListener {
	final Podcast_1604925675_8699241ab1 podcast;
	final AudioItem item;

	Podcast_1604925675_8699241ab1$16(Podcast_1604925675_8699241ab1 activity, AudioItem item) {
		podcast = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		podcast.removeDialog(3);
		Podcast_1604925675_8699241ab1.resetTrackInfo(podcast);
		podcast.infoTitle = item.title;
			
		if(info != null) {	
			podcast.infoArtist = info.artist;
			podcast.infoAlbum = info.album;
			podcast.infoYear = info.year;
		} else {
			podcast.infoArtist = "";
			podcast.infoAlbum = "";
			podcast.infoYear = "";
		}
		
		podcast.infoShoutcast = "";
		podcast.infoDescription = item.description;

		Podcast_1604925675_8699241ab1.refreshTrackInfoView(podcast);
		podcast.showingTrackInfo = true;
		Podcast_1604925675_8699241ab1.clearTrackInfoState(podcast);
		podcast.showDialog(2);
	}
}
