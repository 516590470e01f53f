/*
 * Runs once metadata for one captured item has loaded: it closes dialog 3, clears and refills the
 * owner's track info fields, refreshes the view, marks track info as showing, then prepares and
 * shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409663$17 implements MetadataListener {
	final Audio409663 this$0;
	final AudioItem val$item;

	Audio409663$17(Audio409663 audio409663, final AudioItem item) {
		this.this$0 = audio409663;
		this.val$item = item;
	}
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audio409663.clearTrackInfoFields(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		// A null result still shows the dialog; only artist, album and year become empty, while
		// title and description always come from the item.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audio409663.updateTrackInfoView(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audio409663.prepareTrackInfoDialog(this.this$0);
		this.this$0.showDialog(2);
	}
}
