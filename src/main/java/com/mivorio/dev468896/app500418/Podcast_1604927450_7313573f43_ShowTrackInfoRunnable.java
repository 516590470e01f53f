/*
 * Shows dialog 2 with only the item's title and description, leaving artist, album, year and track
 * empty, after dismissing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927450_7313573f43_ShowTrackInfoRunnable implements
		Runnable {
	final Podcast_1604927450_7313573f43 owner;
	private final AudioItem item;
	Podcast_1604927450_7313573f43_ShowTrackInfoRunnable(Podcast_1604927450_7313573f43 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);

		owner.clearFileInfo();
		// The refresh runs on the cleared fields, before title and description are set; only
		// showDialog follows the update.
		owner.refreshFileInfoDialog();

		owner.infoTitle = item.title; 
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoTrack = "";
		owner.infoDescription = item.description;
		
		owner.updateFileInfo();
		owner.fileInfoReady = true;
		owner.showDialog(2);
	}
}
