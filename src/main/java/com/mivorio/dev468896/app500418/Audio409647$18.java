/*
 * Shows track info for one AudioItem without metadata: it removes dialog 3 and prepares the
 * dialog, fills the owner's fields with the item's title and description and empty strings
 * elsewhere, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409647$18 implements Runnable {

	final Audio409647 owner;
	final AudioItem item;

	Audio409647$18(Audio409647 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.prepareTrackInfoDialog();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.bindTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
