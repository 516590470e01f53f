/*
 * Fills the track info dialog once metadata loading finishes: title and description come from the
 * track, while artist, album and year come from info when present and are blank when it is null.
 * Dialog 3 is removed first, and dialog 2 is shown after the view is refreshed.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener {
	
	private final Podcast_1604924561_14d731bb0c owner;
	
	private final AudioItem track;
	
	TrackInfoListener(final Podcast_1604924561_14d731bb0c owner, final AudioItem track) {
	
		this.owner = owner;
		
		this.track = track;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
	
		owner.removeDialog(3);
		
		owner.resetTrackInfoView();
		
		owner.trackInfoTitle = track.c;
		
		if (info != null) {
			owner.trackInfoArtist = info.c;
			
			owner.trackInfoAlbum = info.d;
			
			owner.trackInfoYear = info.e;
		} else {
			owner.trackInfoArtist = "";
			
			owner.trackInfoAlbum = "";
			
			owner.trackInfoYear = "";
		}
		
		owner.trackInfoShoutcast = "";
		
		owner.trackInfoDescription = track.d;
		
		owner.refreshTrackInfoView();
		
		owner.showingTrackInfo = true;
		
		owner.prepareInfoDialog();
		owner.showDialog(2);
	}
}
