/*
 * Callback that fills the activity's track-info fields for one item once its metadata arrives,
 * then shows dialog 2 after removing dialog 3. Title and description always come from the item.
 * Artist, album and year come from the TrackInfo. The shoutcast field is always blanked.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1609840851_422e779b62$16 implements TrackInfoCallback {
	final AudioItem item;
	final Podcast_1609840851_422e779b62 this$0;

	Podcast_1609840851_422e779b62$16(Podcast_1609840851_422e779b62 podcast_1609840851_422e779b62, AudioItem audioitem) {
		this$0 = podcast_1609840851_422e779b62;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Podcast_1609840851_422e779b62.access$4200(this$0);
		this$0.trackInfoTitle = item.title;
		// A null TrackInfo gives empty strings, so the dialog never shows artist, album or year
		// left over from an earlier item.
		if(trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		Podcast_1609840851_422e779b62.access$4000(this$0);
		this$0.showingTrackInfo = true;
		Podcast_1609840851_422e779b62.access$4400(this$0);
		this$0.showDialog(2);
	}
}
