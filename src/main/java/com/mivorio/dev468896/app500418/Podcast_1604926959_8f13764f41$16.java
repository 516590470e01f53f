/*
 * Puts loaded track metadata into the outer screen's info fields, then shows dialog 2 once dialog
 * 3 is removed and its timer is cancelled.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926959_8f13764f41$16 implements MetadataListener {
	final Podcast_1604926959_8f13764f41 this$0;
	final AudioItem val$track;
	
	Podcast_1604926959_8f13764f41$16(Podcast_1604926959_8f13764f41 this$0, AudioItem val$track) {
		this.this$0 = this$0;
		this.val$track = val$track;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.cancelCancelMetadataDialogTimer();
		this$0.infoTitle = val$track.title;
		// A null trackInfo blanks artist, album and year, so no values from an earlier track stay
		// in those fields.
		if(trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoYear = trackInfo.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoShoutcast = "";
		this$0.infoDescription = val$track.description;
		// setupInfoValues runs only after every info field is assigned, and before dialog 2 is
		// shown.
		this$0.setupInfoValues();
		this$0.showingTrackInfo = true;
		this$0.setTrackInfoTitle();
		this$0.showDialog(2);
	}
}
