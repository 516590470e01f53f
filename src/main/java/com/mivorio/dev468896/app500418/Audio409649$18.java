/*
 * Runnable that shows dialog 2 for one AudioItem with only its title and description, clearing
 * artist, album, year and the Shoutcast field; focus is requested before the views are recreated.
 */
package com.mivorio.dev468896.app500418;

final class Audio409649$18 implements Runnable {

	Audio409649$18(Audio409649 owner2, AudioItem audioItem2) {
		super();
		owner = owner2;
		item = audioItem2;
	}
	final Audio409649 owner;
	final AudioItem item;

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.removeViews();
		owner.requestTitleFocus();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		owner.createViews();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
