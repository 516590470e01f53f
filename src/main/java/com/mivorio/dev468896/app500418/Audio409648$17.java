/*
 * Metadata callback for one AudioItem that refills the owning Audio409648's track-info fields,
 * removes dialog 3 and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409648$17
	implements MetadataListener {
	Audio409648$17(final Audio409648 this$0,
		final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		this$0.removeDialog(3);
		Audio409648.clearTrackInfo(this$0);
		this$0.trackInfoTitle = item.title;
		// A null TrackInfo sets artist, album and year to empty strings; the title and description
		// come from the item either way.
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = item.description;
		Audio409648.showTrackInfoFields(this$0);
		this$0.showingTrackInfo = true;

		Audio409648.resetTrackInfoDisplay(this$0);
		this$0.showDialog(2);
	}
	
	final Audio409648 this$0;

	final AudioItem item;

}
