/*
 * Runnable that opens dialog 2 for the item with only its title and description, and clears the
 * artist, album, year and shoutcast fields.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926756_6d64b2eaf5$17 implements Runnable {
	final Podcast_1604926756_6d64b2eaf5 activity;

	final AudioItem item;

	Podcast_1604926756_6d64b2eaf5$17(final Podcast_1604926756_6d64b2eaf5 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Podcast_1604926756_6d64b2eaf5.access$4200(this.activity);
		// Called here before the fields are set, while the metadata listener calls it after
		// setting showingTrackInfo.
		Podcast_1604926756_6d64b2eaf5.access$4400(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Podcast_1604926756_6d64b2eaf5.access$4000(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
