/*
 * On metadata load, fills the activity's track fields from the AudioItem and the TrackInfo, then
 * marks the track info as showing and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackMetadataListener implements MetadataListener {
	final Podcast_1604924601_c5cb3191a0 outer;
	final AudioItem item;

	TrackMetadataListener(Podcast_1604924601_c5cb3191a0 activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Podcast_1604924601_c5cb3191a0.access$4200(outer);
		outer.trackTitle = item.title;
		// A null TrackInfo leaves artist, album and year as empty strings rather than null.
		if(trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}

		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		Podcast_1604924601_c5cb3191a0.access$4000(outer);
		outer.showingTrackInfo = true;
		// Unlike TrackInfoFallback, access$4400 runs here after the fields are set, not before.
		Podcast_1604924601_c5cb3191a0.access$4400(outer);
		outer.showDialog(2);
	}
}
