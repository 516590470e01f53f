/*
 * Shows track info for one captured item with no metadata: it closes dialog 3, clears the fields
 * and fills only title and description from the item, leaving the rest empty, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409663$18 implements Runnable {
	final Audio409663 this$0;
	final AudioItem val$item;

	Audio409663$18(Audio409663 audio409663, final AudioItem item) {
		this.this$0 = audio409663;
		this.val$item = item;
	}
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audio409663.clearTrackInfoFields(this.this$0);
		// Unlike Audio409663$17, the dialog is prepared here before the fields are filled.
		Audio409663.prepareTrackInfoDialog(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audio409663.updateTrackInfoView(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
