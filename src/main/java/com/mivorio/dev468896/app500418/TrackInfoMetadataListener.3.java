/*
 * Handles loaded metadata for one item: it copies the title and description from the item and the
 * artist, album and year from the TrackInfo, then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener implements MetadataListener {
	final Audio409640 activity;
	final AudioItem item;
	TrackInfoMetadataListener(Audio409640 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo ti) {
		activity.removeDialog(3);
		activity.setTrackInfoTexts();
		activity.trackInfoTitle = item.title;
		// A null TrackInfo still opens the dialog, with those three fields left blank.
		if (ti != null) {
			activity.trackInfoArtist = ti.artist;
			activity.trackInfoAlbum = ti.album;
			activity.trackInfoYear = ti.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfoIfShowing();
		activity.trackInfoShowing = true;
		// Unlike TrackInfoEmptyRunnable, this sets the buttons after the fields rather than before
		// them.
		activity.setTrackInfoButtons();
		activity.showDialog(2);
	}
}
