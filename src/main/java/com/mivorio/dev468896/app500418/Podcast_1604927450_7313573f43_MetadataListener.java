/*
 * Fills the owner's file info fields from a loaded TrackInfo and the audio item, then marks the
 * info ready, refreshes the dialog and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927450_7313573f43_MetadataListener implements
		MetadataListener {
	final Podcast_1604927450_7313573f43 owner;
	private final AudioItem item;
	Podcast_1604927450_7313573f43_MetadataListener(Podcast_1604927450_7313573f43 owner,
			final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}
	
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		// Dialog 3 shows progress while getting the track info, dialog 2 shows the info.
		owner.removeDialog(3);
		owner.clearFileInfo();
		owner.infoTitle = item.title;
		// A null trackInfo blanks artist, album and year instead of failing, so the dialog still
		// opens with the item's title and description.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoTrack = "";
		owner.infoDescription = item.description;

		owner.updateFileInfo();
		owner.fileInfoReady = true;
		owner.refreshFileInfoDialog();
		owner.showDialog(2);
	}
}
