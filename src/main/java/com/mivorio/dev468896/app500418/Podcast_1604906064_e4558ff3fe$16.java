/*
 * Fills the screen's track fields once metadata for one AudioItem arrives, then shows dialog 2
 * after removing dialog 3. Title and description come from the item. Artist, album and year come
 * from the TrackInfo, or are blanked when it is null, and the shoutcast field is cleared in either
 * case.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906064_e4558ff3fe$16 implements MetadataListener {
	final Podcast_1604906064_e4558ff3fe this$0;
	final AudioItem val$item;

	Podcast_1604906064_e4558ff3fe$16(Podcast_1604906064_e4558ff3fe paramPodcast, AudioItem paramAudioItem) {
		this.this$0 = paramPodcast;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo track) {
		this.this$0.removeDialog(3);
		Podcast_1604906064_e4558ff3fe.access$4200(this.this$0);
		this.this$0.trackTitle = this.val$item.title;
		if (track != null) {
			this.this$0.trackArtist = track.artist;
			this.this$0.trackAlbum = track.album;
			this.this$0.trackYear = track.year;
		} else {
			this.this$0.trackArtist = "";
			this.this$0.trackAlbum = "";
			this.this$0.trackYear = "";
		}
		this.this$0.trackShoutcast = "";
		this.this$0.trackDescription = this.val$item.description;
		Podcast_1604906064_e4558ff3fe.access$4000(this.this$0);
		this.this$0.showingTrackInfo = true;
		Podcast_1604906064_e4558ff3fe.access$4400(this.this$0);
		this.this$0.showDialog(2);
	}
}
