/*
 * Shows loaded metadata in the track info dialog. Title and description come from the audio item.
 * Artist, album and year come from the track info, or are left empty when it is null.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener {
	final Podcast_1604905407_f228f3e13a activity;
	final AudioItem item;
	
	TrackInfoMetadataListener(final Podcast_1604905407_f228f3e13a activity, final AudioItem item){
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
		// Dialog 3: track info progress, dialog 2: track info
		activity.removeDialog(3);

		activity.resetTrackInfo();
		
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		
		activity.updateTrackInfo();
        
		activity.showingTrackInfo = true;
        // Unlike ShowTrackInfoRunnable, this calls onTrackInfoReady only after the fields are
        // filled and showingTrackInfo is set.
        activity.onTrackInfoReady();
		activity.showDialog(2);
	}
	
}
