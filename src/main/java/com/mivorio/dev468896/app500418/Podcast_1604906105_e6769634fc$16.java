/*
 * Fills the outer object's track-info fields from loaded metadata plus the item's own title and
 * description, then refreshes the views, saves state and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906105_e6769634fc$16 implements MetadataListener {
	final Podcast_1604906105_e6769634fc outer;
	final AudioItem item;

	Podcast_1604906105_e6769634fc$16(Podcast_1604906105_e6769634fc outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo ti) {
		outer.removeDialog(3);
		outer.clearTrackState();
		outer.trackInfoTitle = item.title;

		// A null result still shows the dialog, with artist, album and year set to empty strings.
		if (ti != null) {
			outer.trackInfoArtist = ti.artist;
			outer.trackInfoAlbum = ti.album;
			outer.trackInfoYear = ti.year;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		outer.refreshTrackViews();
		outer.showingTrackInfo = true;
		// State is saved only after all fields and showingTrackInfo are set.
		outer.saveTrackState();
		outer.showDialog(2);
	}
}
