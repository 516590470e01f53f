/*
 * Fallback that replaces the loading dialog with the track-info dialog using only the item's title
 * and description, with every other field blank.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925715_ac21499fce$17 implements Runnable {
    final Podcast_1604925715_ac21499fce owner;
	final AudioItem item;

	Podcast_1604925715_ac21499fce$17(Podcast_1604925715_ac21499fce owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// dialog 3: loading progress
		owner.removeDialog(3);
		owner.dismissTrackInfoDialog();
		// The view is refreshed here before the new values are assigned, the reverse of the order
		// used in the metadata callback.
		owner.refreshTrackInfoView();
		owner.trackInfoTitle = this.item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.item.description;
		owner.resetTrackInfoFields();
		owner.showingTrackInfo = true;
		// dialog 2: track info
		owner.showDialog(2);
	}
}
