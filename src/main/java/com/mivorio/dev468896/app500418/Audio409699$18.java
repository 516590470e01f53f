package com.mivorio.dev468896.app500418;

/**
 * Fallback when no metadata is available: it shows dialog 2 with only the item's title and
 * description, and clears artist, album, year and shoutcast.
 */
final class Audio409699$18 implements Runnable {

	final Audio409699 this$0;
	final AudioItem val$item2;

	Audio409699$18(Audio409699 audio409699, AudioItem audioItem) {
		this.this$0 = audio409699;
		this.val$item2 = audioItem;
	}

	@Override
	public void run() {
		this.this$0.removeDialog(3);
		this.this$0.hideActionBarProgressSpinner();
		// Unlike the metadata listener, this refreshes the connectivity controls before the fields
		// are set.
		this.this$0.updateTrackInfoControlsForConnectivity();
		this.this$0.trackInfoTitle = this.val$item2.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item2.description;
		this.this$0.updateFavoriteButtonImage();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}

}
