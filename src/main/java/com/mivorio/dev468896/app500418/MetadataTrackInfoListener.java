/*
 * Receives the loaded metadata for one audio item, fills the owning screen's track-info fields and
 * shows its track-info dialog. Title and description always come from the item. Artist, album and
 * year come from the metadata, or are set empty when it is null.
 */
package com.mivorio.dev468896.app500418;

final class MetadataTrackInfoListener implements MetadataListener {
	final Podcast_1604904066_e09df392e9 this$0;
	final AudioItem val$item;

	MetadataTrackInfoListener(final Podcast_1604904066_e09df392e9 obj, final AudioItem audioitem) {
		this$0 = obj;
		val$item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this$0.removeDialog(3);

		Podcast_1604904066_e09df392e9.clearTrackInfo(this$0);
		this$0.trackInfoTitle = val$item.title;
		if(trackInfo != null) {
			this$0.trackInfoArtist = trackInfo.artist;
			this$0.trackInfoAlbum = trackInfo.album;
			this$0.trackInfoYear = trackInfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}

		// Blanked whichever branch ran above.
		this$0.trackInfoShoutcast = "";


		this$0.trackInfoDescription = val$item.description;

		Podcast_1604904066_e09df392e9.updateTrackInfoView(this$0);
		this$0.showingTrackInfo = true;
		Podcast_1604904066_e09df392e9.prepareTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}
