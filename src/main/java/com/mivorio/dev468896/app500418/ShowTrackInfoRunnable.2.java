/*
 * Removes dialog 3, fills the activity's track-info fields from the AudioItem alone with artist,
 * album, year and shoutcast cleared, and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
    
    final Podcast_1604903783_366449c96a activity;
    final AudioItem item;
    
    ShowTrackInfoRunnable(final Podcast_1604903783_366449c96a activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
		activity.removeDialog(3);
		
		Podcast_1604903783_366449c96a.access$4200(activity);
		Podcast_1604903783_366449c96a.access$4400(activity);
		activity.trackInfoTitle = item.title;
		// Empty strings rather than null, the same values TrackInfoLoadedListener uses when it has
		// no track info.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604903783_366449c96a.access$4000(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
    }
}
