/*
 * Callback for a track-metadata lookup that fills the player's downloaded* fields from the item
 * and the returned TrackInfo, or with empty strings when none came back. Dialog 3 is removed
 * first, trackInfoReady is set before access$5100, and dialog 2 is shown last.
 */
package com.mivorio.dev468896.app500418;

final class Audio409690$17 implements TrackInfoCallback {
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audio409690.access$4900(this$0);
		this$0.downloadedTitle = item.title;
		if (trackInfo != null) {
			this$0.downloadedArtist = trackInfo.artist;
			this$0.downloadedAlbum = trackInfo.album;
			this$0.downloadedGenre = trackInfo.genre;
		} else {
			this$0.downloadedArtist = "";
			this$0.downloadedAlbum = "";
			this$0.downloadedGenre = "";
		}
		this$0.downloadedNotes = "";
		this$0.downloadedDescription = item.description;
		Audio409690.access$4700(this$0);
		this$0.trackInfoReady = true;
		Audio409690.access$5100(this$0);
		this$0.showDialog(2);
	}

	Audio409690$17(Audio409690 player, AudioItem item) {
		super();
		this.this$0 = player;
		this.item = item;
	}

	final Audio409690 this$0;
	final AudioItem item;
}
