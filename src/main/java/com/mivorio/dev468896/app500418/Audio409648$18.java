/*
 * Runnable that shows dialog 2 for one AudioItem, filled with only its title and description, with
 * the other track-info fields set to empty strings.
 */
package com.mivorio.dev468896.app500418;

final class Audio409648$18
	implements Runnable {
	Audio409648$18(final Audio409648 this$0,
		final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audio409648.clearTrackInfo(this$0);
		// Unlike the metadata callback, this resets the display before filling the fields rather
		// than after.
		Audio409648.resetTrackInfoDisplay(this$0);
		this$0.trackInfoTitle = item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		Audio409648.showTrackInfoFields(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
	
	final Audio409648 this$0;

	final AudioItem item;

}
