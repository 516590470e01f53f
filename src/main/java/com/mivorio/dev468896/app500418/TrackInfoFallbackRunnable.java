/*
 * Runnable that swaps dialog 3 for dialog 2, filling the track info only from the item's own title
 * and description.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallbackRunnable implements Runnable {
	final Audio409625 owner;
	final AudioItem item;

	TrackInfoFallbackRunnable(Audio409625 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.prepareTrackInfoDialog();
		owner.trackInfoTitle = item.title;
		// Fields with no source here are set to empty strings before updateTrackInfoViews reads
		// them.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
