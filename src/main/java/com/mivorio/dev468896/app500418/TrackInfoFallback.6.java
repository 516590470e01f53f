/*
 * Shows the track info dialog from the track alone: it closes dialog 3, resets the view, takes the
 * title from track.c and the description from track.d, blanks artist, album, year and shoutcast
 * text, then marks info as showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {
	
	private final Podcast_1604924561_14d731bb0c owner;
	
	private final AudioItem track;
	
	TrackInfoFallback(final Podcast_1604924561_14d731bb0c owner, final AudioItem track) {
	
		this.owner = owner;
		
		this.track = track;
	}
	
	@Override
	public final void run() {
	
		owner.removeDialog(3);
		
		owner.resetTrackInfoView();
		
		owner.prepareInfoDialog();
		
		owner.trackInfoTitle = track.c;
		
		owner.trackInfoArtist = "";
		
		owner.trackInfoAlbum = "";
		
		owner.trackInfoYear = "";
		
		owner.trackInfoShoutcast = "";
		
		owner.trackInfoDescription = track.d;
		
		owner.refreshTrackInfoView();
		
		owner.showingTrackInfo = true;
		
		owner.showDialog(2);
	}
	
}
