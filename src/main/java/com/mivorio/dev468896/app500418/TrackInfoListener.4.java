/*
 * When metadata arrives, fills the owner's track-info fields from the item and the result, then
 * refreshes the views and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener {
	final Podcast_1604918531_c29de0a39f owner;
	final AudioItem item;

	TrackInfoListener(Podcast_1604918531_c29de0a39f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		owner.removeDialog(3);
		owner.resetTrackInfoState();

		owner.infoTitle = item.title;
		// A null result still shows the dialog, with artist, album and year set to empty strings.
		if(info!=null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoYear = info.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoShoutcast = "";
		owner.infoDescription = item.description;
		owner.refreshTrackInfoViews();

		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
