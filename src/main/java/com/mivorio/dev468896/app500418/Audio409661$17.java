/*
 * Once metadata arrives, it closes dialog 3, fills the activity's track-info fields from the item
 * and the metadata, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409661$17 implements MetadataListener {
	final Audio409661 outer;
	final AudioItem audioItem;

	Audio409661$17(Audio409661 activity, AudioItem audioItem) {
		super();
		outer = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo metadata) {
		outer.removeDialog(3);
		Audio409661.access$4900(outer);
		outer.trackInfoTitle = audioItem.title;
		// Without metadata, artist, album and genre are set to empty strings, so no values from an
		// earlier track remain.
		if (metadata != null) {
			outer.trackInfoArtist = metadata.artist;
			outer.trackInfoAlbum = metadata.album;
			outer.trackInfoGenre = metadata.genre;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoGenre = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoUrl = audioItem.url;
		Audio409661.access$4700(outer);

		// The flag is set before the accessor call and before dialog 2 opens.
		outer.showTrackInfo = true;
		Audio409661.access$5100(outer);

		outer.showDialog(2);
	}
}
