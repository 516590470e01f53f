/*
 * On metadata arrival, closes dialog 3 and any open track info dialog, then fills the outer
 * object's track info fields: title and description from the item, artist, album and year from the
 * metadata or blanks when it is null, shoutcast always cleared. It then refreshes and resets the
 * view and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903647_ca9066e304$16 implements MetadataListener {
	final Podcast_1604903647_ca9066e304 this$0;
	final AudioItem val$item;

	Podcast_1604903647_ca9066e304$16(final Podcast_1604903647_ca9066e304 this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.dismissTrackInfoDialog();
		this$0.trackInfoTitle = val$item.title;
		if (trackInfo != null) {
			this$0.trackInfoArtist = trackInfo.artist;
			this$0.trackInfoAlbum = trackInfo.album;
			this$0.trackInfoYear = trackInfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.refreshTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.resetTrackInfoView();
		this$0.showDialog(2);
	}
}
