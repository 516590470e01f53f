/*
 * Fills the outer object's track-info fields for one AudioItem once its metadata arrives, then
 * removes dialog 3 and shows dialog 2. Title and description always come from the item, while
 * artist, album and year come from the TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918412_be5afd9ec5$16 implements MetadataListener {
	final Podcast_1604918412_be5afd9ec5 outer;
	final AudioItem val$item;

	Podcast_1604918412_be5afd9ec5$16(Podcast_1604918412_be5afd9ec5 podcast_1604918412_be5afd9ec5, AudioItem audioitem) {
		outer = podcast_1604918412_be5afd9ec5;
		val$item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo) {
		outer.removeDialog(3);
		Podcast_1604918412_be5afd9ec5.access$4200(outer);
		outer.trackInfoTitle = val$item.title;
		// A null TrackInfo still leads to dialog 2, with artist, album and year set to empty
		// strings instead of left from an earlier track.
		if (trackinfo != null) {
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoYear = trackinfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		// The shoutcast field is cleared on both branches.
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = val$item.description;
		Podcast_1604918412_be5afd9ec5.access$4000(outer);
		outer.showingTrackInfo = true;
		Podcast_1604918412_be5afd9ec5.access$4400(outer);
		outer.showDialog(2);
	}
}
