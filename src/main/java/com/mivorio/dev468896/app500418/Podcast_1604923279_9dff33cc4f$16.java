/*
 * Fills the activity's track-info fields when metadata for one audio item arrives, then shows
 * dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923279_9dff33cc4f$16 implements MetadataListener {
	final Podcast_1604923279_9dff33cc4f this$0;
    final AudioItem val$item;

	Podcast_1604923279_9dff33cc4f$16(Podcast_1604923279_9dff33cc4f activity, AudioItem item) {
		this.this$0 = activity;
		val$item = item;
		
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Podcast_1604923279_9dff33cc4f.access$4200(this.this$0);
		// Title and description always come from the item itself; only artist, album and year come
		// from the metadata.
		this.this$0.trackInfoTitle = this.val$item.title;
		// A null trackInfo blanks those three fields rather than leaving values from a previously
		// shown track.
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
		Podcast_1604923279_9dff33cc4f.access$4000(this.this$0);
		this.this$0.showingTrackInfo = true;
		Podcast_1604923279_9dff33cc4f.access$4400(this.this$0);
		this.this$0.showDialog(2);
	}
}
