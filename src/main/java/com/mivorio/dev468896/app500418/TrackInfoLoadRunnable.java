/*
 * Shows the track-info dialog for one audio item without metadata: it dismisses dialog 3, resets
 * and prepares the dialog before filling any field, takes title and description from the item,
 * blanks artist, album, year and shoutcast, refreshes the view and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadRunnable implements Runnable {
	final Podcast_1604904066_e09df392e9 this$0;
	final AudioItem val$item;

	TrackInfoLoadRunnable(final Podcast_1604904066_e09df392e9 obj, final AudioItem audioitem) {
		this$0 = obj;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Podcast_1604904066_e09df392e9.clearTrackInfo(this$0);
		Podcast_1604904066_e09df392e9.prepareTrackInfoDialog(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1604904066_e09df392e9.updateTrackInfoView(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
