/*
 * When metadata arrives, removes dialog 3, fills the activity's track-info fields from the item
 * and the received trackinfo, and shows dialog 2. Shoutcast is always cleared, and the title and
 * description always come from the AudioItem.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements MetadataListener {
    
    final Podcast_1604903783_366449c96a activity;
    final AudioItem item;
    
    TrackInfoLoadedListener(final Podcast_1604903783_366449c96a activity, final AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackinfo) {
		activity.removeDialog(3);
		
		Podcast_1604903783_366449c96a.access$4200(activity);
		activity.trackInfoTitle = item.title;
		// A null trackinfo sets artist, album and year to empty strings instead of leaving earlier
		// values in place.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604903783_366449c96a.access$4000(activity);
		activity.showingTrackInfo = true;
		Podcast_1604903783_366449c96a.access$4400(activity);
		activity.showDialog(2);
	}
}
