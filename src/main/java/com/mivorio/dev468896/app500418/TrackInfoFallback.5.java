/*
 * Runnable that closes dialog 3 and opens dialog 2 with track info built only from the item's own
 * title and description, with artist, album, year and shoutcast left blank.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoFallback implements Runnable {
	final Podcast_1604924318_4e4679faae activity;
	final AudioItem item;
	TrackInfoFallback(final Podcast_1604924318_4e4679faae activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.prepareTrackInfoDialog();
        activity.trackInfoTitle = this.item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        // Views are refreshed from the fields just set, and showingTrackInfo is marked, before
        // dialog 2 is shown.
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}

}
