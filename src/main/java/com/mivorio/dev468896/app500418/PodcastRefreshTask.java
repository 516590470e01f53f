/*
 * Runnable that swaps dialog 3 for dialog 2 showing an item as track info: it calls the outer
 * object's access$4200 and access$4400 helpers, takes title and description from the item, empties
 * artist, album, year and shoutcast, calls access$4000, then sets showingTrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class PodcastRefreshTask implements Runnable {
	private final Podcast_1604905772_f0a7ca8fc0 outer;
	private final AudioItem item;

	PodcastRefreshTask(
			final Podcast_1604905772_f0a7ca8fc0 outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Podcast_1604905772_f0a7ca8fc0.access$4200(outer);
		Podcast_1604905772_f0a7ca8fc0.access$4400(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast_1604905772_f0a7ca8fc0.access$4000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);	
	}
}
