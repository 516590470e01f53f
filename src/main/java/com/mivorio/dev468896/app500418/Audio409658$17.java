/*
 * Once track metadata arrives, fills the outer track fields from the bound item and the metadata,
 * marks the info as loaded and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409658$17 implements MetadataListener {

	final/* synthetic */ Audio409658 this$0;
	final/* synthetic */ AudioItem val$item;

	Audio409658$17(Audio409658 outer,
			AudioItem audioItem) {
		this$0 = outer;
		val$item = audioItem;

	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		this$0.removeDialog(3);
		Audio409658.access$4900(this$0);
		this$0.trackTitle = val$item.title;
		// A null info still completes the flow, with artist, album and genre set to empty strings;
		// the comment is emptied in both cases.
		if (info != null) {
			this$0.trackArtist = info.artist;
			this$0.trackAlbum = info.album;
			this$0.trackGenre = info.genre;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.trackDescription = val$item.description;
		Audio409658.access$4700(this$0);
		this$0.trackInfoLoaded = true;
		Audio409658.access$5100(this$0);
		this$0.showDialog(2);
	}
}
