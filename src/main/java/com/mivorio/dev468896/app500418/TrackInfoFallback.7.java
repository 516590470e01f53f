/*
 * Fills the activity's track fields from the AudioItem alone, setting artist, album, year and
 * shoutcast to empty strings, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {
	final Podcast_1604924601_c5cb3191a0 outer;
	final AudioItem item;

	TrackInfoFallback(Podcast_1604924601_c5cb3191a0 activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Podcast_1604924601_c5cb3191a0.access$4200(outer);
		Podcast_1604924601_c5cb3191a0.access$4400(outer);
		// access$4200 and access$4400 run before the fields are set, and access$4000 after.
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		Podcast_1604924601_c5cb3191a0.access$4000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
