/*
 * Shows the track-info dialog using only the audio item's title and description. Like the metadata
 * callback, it removes dialog 3 and shows dialog 2, but artist, album, year and shoutcast are
 * always empty here. The cover-art semantics are reset before any field is filled.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923975_11e3dca980$17 implements Runnable {
	final Podcast_1604923975_11e3dca980 owner;
	final AudioItem item;

	Podcast_1604923975_11e3dca980$17(final Podcast_1604923975_11e3dca980 podcastActivity, final AudioItem audioItem) {
		owner = podcastActivity;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearAudioItemCoverArtClickableSemantics();
		owner.setAudioItemCoverArtClickableSemantics();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.clearTrackInfoDescription();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
