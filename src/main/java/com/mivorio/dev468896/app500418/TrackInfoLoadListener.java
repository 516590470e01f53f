/*
 * Copies loaded TrackInfo for one AudioItem into the Audio409700 fields. The filename and lyrics
 * come from the item, and the album, artist and title come from the info, or blanks when it is
 * null. It then saves the fields and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadListener implements TrackInfoCallback {

	final Audio409700 owner;
	final AudioItem item;
	
	TrackInfoLoadListener(
			final Audio409700 owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo info) {
		owner.removeDialog(3);

		owner.clearCoverIfItExistsInCache();

		owner.mp3FileName = item.filename;
		if (info != null) {
		owner.mp3Album = info.album;
		owner.mp3Artist = info.artist;
		owner.mp3Title = info.title;
		} else {
			owner.mp3Album = "";
			owner.mp3Artist = "";
			owner.mp3Title = "";
		}
		// The date is cleared on both paths, because TrackInfo supplies no date here.
		owner.mp3Date = "";
		owner.mp3Lyrics = item.lyrics;
		owner.loadOrDownloadCoverImage();
		owner.mp3LyricsVisible = true;

		owner.saveTrackInfoToStorage();

		owner.showDialog(2);
	}
}
