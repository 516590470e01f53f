/*
 * Handles the metadata result for one item. The track-info fields on the activity are filled from
 * the item and the metadata, and a null result gives blank artist, album and year. The shoutcast
 * field is always cleared. Dialog 3 is removed first and dialog 2 is shown last.
 */
package com.mivorio.dev468896.app500418;

// Fills in the track info from the loaded metadata and shows the track info dialog
final class Podcast_1604924723_741c4d893c$16 implements MetadataListener {
	final Podcast_1604924723_741c4d893c this$0;
	final AudioItem val$item;

	Podcast_1604924723_741c4d893c$16(Podcast_1604924723_741c4d893c activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Podcast_1604924723_741c4d893c.access$4200(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		// Blanking the fields on null keeps values from a previously shown item from reaching the
		// dialog.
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
		Podcast_1604924723_741c4d893c.access$4000(this.this$0);
		this.this$0.showingTrackInfo = true;
		Podcast_1604924723_741c4d893c.access$4400(this.this$0);
		this.this$0.showDialog(2);
	}
}
