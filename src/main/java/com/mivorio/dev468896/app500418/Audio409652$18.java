/*
 * Fallback that shows the track-info dialog for one AudioItem without metadata, filling only its
 * title and description and blanking the rest. Unlike the metadata callback, it calls
 * prepareTrackInfoDialog before the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Audio409652$18 implements Runnable {
	final Audio409652 outer;
	final AudioItem item;
	
	Audio409652$18(Audio409652 audio, AudioItem audioItem) {
		outer = audio;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audio409652.hideTrackInfoProgress(outer);
		Audio409652.prepareTrackInfoDialog(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		Audio409652.refreshTrackInfoViews(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
