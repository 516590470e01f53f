/*
 * Shows dialog 2 for an item with no track data: only its title and description are filled, and
 * every other text field is blanked.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoNoDataRunnable implements Runnable {
	final Audio409636 owner;
	final AudioItem item;
	TrackInfoNoDataRunnable(Audio409636 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio409636.resetTrackInfoState(owner);

		// Here the dialog is prepared before the fields are set, while the metadata listener
		// prepares it after refreshing the views.
		Audio409636.prepareTrackInfoDialog(owner);

		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		Audio409636.refreshTrackInfoViews(owner);

		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
