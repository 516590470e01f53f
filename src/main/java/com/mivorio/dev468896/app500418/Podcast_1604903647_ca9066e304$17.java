package com.mivorio.dev468896.app500418;

/**
 * Fallback when no extended metadata is available: only title and description come from the item.
 */
final class Podcast_1604903647_ca9066e304$17 implements Runnable {
	final Podcast_1604903647_ca9066e304 this$0;
	final AudioItem val$item;

	Podcast_1604903647_ca9066e304$17(final Podcast_1604903647_ca9066e304 this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.dismissTrackInfoDialog();
		// Reset runs before the fields are filled here, unlike the metadata listener.
		this$0.resetTrackInfoView();
		// set dummy vals for the extended metadata
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;

		this$0.refreshTrackInfo();
		// set to true so the screen orientation listener can restore the
		// dialog
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
