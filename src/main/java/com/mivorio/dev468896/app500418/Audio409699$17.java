package com.mivorio.dev468896.app500418;

/**
 * When track metadata arrives, dismisses dialog 3 and the spinner and fills Audio409699's
 * track-info fields from the item and the metadata before showing dialog 2.
 */
final class Audio409699$17 implements MetadataListener {

	final Audio409699 this$0;
	final AudioItem val$item;

	Audio409699$17(Audio409699 audio409699, AudioItem audioItem) {
		this.this$0 = audio409699;
		this.val$item = audioItem;
	}

	@Override
	public void onMetadataLoaded(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.hideActionBarProgressSpinner();
		this.this$0.trackInfoTitle = this.val$item.title;
		// Null metadata blanks artist, album and year instead of keeping values left from an
		// earlier track.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.updateFavoriteButtonImage();
		this.this$0.showingTrackInfo = true;
		this.this$0.updateTrackInfoControlsForConnectivity();
		// Shown last, so the dialog reads fields that are already filled.
		this.this$0.showDialog(2);
	}

}
