/*
 * Receives loaded metadata for one audio item, copies it into the activity's track-info fields,
 * then redraws them and shows dialog 2. The title and description always come from the item, and
 * the shoutcast field is always blanked.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927410_6348eccba2_MetadataListener implements MetadataListener {

	private final Podcast_1604927410_6348eccba2 activity; 
	private final AudioItem item;

	Podcast_1604927410_6348eccba2_MetadataListener(Podcast_1604927410_6348eccba2 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearMetadataLoader();
		activity.trackInfoTitle = item.title;
		// A null trackInfo is handled like missing tags: artist, album and year become empty
		// strings instead of null.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.dismissView();
		activity.showDialog(2);
	}
}
