/*
 * Opens the track-info dialog with only the item's title and URL, leaving all other fields blank.
 */
package com.mivorio.dev468896.app500418;

final class Audio409661$18 implements Runnable {
	final Audio409661 outer;
	final AudioItem audioItem;

	Audio409661$18(Audio409661 activity, AudioItem audioItem) {
		super();
		outer = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audio409661.access$4900(outer);
		// Unlike the metadata path, this accessor runs before the fields are filled and before
		// showTrackInfo is set.
		Audio409661.access$5100(outer);
		outer.trackInfoTitle = audioItem.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoGenre = "";
		outer.trackInfoComment = "";
		outer.trackInfoUrl = audioItem.url;
		Audio409661.access$4700(outer);

		outer.showTrackInfo = true;
		outer.showDialog(2);
	}
}
