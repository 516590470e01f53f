/*
 * Fills the owner's track-info fields from the item's title and description alone, blanking
 * artist, album, year and shoutcast, then refreshes the views and shows dialog 2 after removing
 * dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
	final Podcast_1604918531_c29de0a39f owner;
	final AudioItem item;

	ShowTrackInfoRunnable(Podcast_1604918531_c29de0a39f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.resetTrackInfoState();
        owner.prepareTrackInfoDialog();

		// Track info
    	owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoShoutcast = "";
		owner.infoDescription = item.description;
        owner.refreshTrackInfoViews();

		owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
