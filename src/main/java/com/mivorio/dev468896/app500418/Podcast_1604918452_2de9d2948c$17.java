/*
 * Shows the track-info dialog for the bound item with only its title and description, blanking the
 * other fields. Unlike the metadata listener, it calls access$4400 before the fields are filled
 * instead of after showingTrackInfo is set.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918452_2de9d2948c$17 implements Runnable {

	final AudioItem item;

	Podcast_1604918452_2de9d2948c$17(Podcast_1604918452_2de9d2948c activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Podcast_1604918452_2de9d2948c.access$4200(activity);
		Podcast_1604918452_2de9d2948c.access$4400(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604918452_2de9d2948c.access$4000(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Podcast_1604918452_2de9d2948c activity;
}
