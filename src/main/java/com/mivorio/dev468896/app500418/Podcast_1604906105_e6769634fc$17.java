/*
 * Fills the track-info fields from the item's title and description alone, with every other field
 * empty, then refreshes the views and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906105_e6769634fc$17 implements Runnable {
	final Podcast_1604906105_e6769634fc outer;
	final AudioItem item;

	Podcast_1604906105_e6769634fc$17(Podcast_1604906105_e6769634fc outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.clearTrackState();
		// Here saveTrackState runs before the fields are assigned and before showingTrackInfo is
		// set, the reverse of the metadata listener's order.
		outer.saveTrackState();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		outer.refreshTrackViews();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
