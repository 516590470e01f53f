/*
 * Shows track info for one AudioItem when no metadata is used. It removes dialog 3, takes title
 * and description from the item, blanks every other field and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918412_be5afd9ec5$17 implements Runnable {
	final Podcast_1604918412_be5afd9ec5 outer;
	final AudioItem val$item;

	Podcast_1604918412_be5afd9ec5$17(Podcast_1604918412_be5afd9ec5 podcast_1604918412_be5afd9ec5, AudioItem audioitem) {
		outer = podcast_1604918412_be5afd9ec5;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Podcast_1604918412_be5afd9ec5.access$4200(outer);
		// Unlike the metadata listener, access$4400 runs here before the fields are filled, not
		// after showingTrackInfo is set.
		Podcast_1604918412_be5afd9ec5.access$4400(outer);
		outer.trackInfoTitle = val$item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = val$item.description;
		Podcast_1604918412_be5afd9ec5.access$4000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
