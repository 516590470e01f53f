/*
 * Resets the Audio409700 track-info fields for one AudioItem to blanks, except the filename and
 * lyrics taken from the item, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class EmptyTrackInfoRunnable implements Runnable {

	final Audio409700 owner;
	final AudioItem item;

	EmptyTrackInfoRunnable(
			final Audio409700 owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);

		owner.clearCoverIfItExistsInCache();

		// This save runs before the fields below change, whereas TrackInfoLoadListener saves after
		// setting them.
		owner.saveTrackInfoToStorage();

		owner.mp3FileName = item.filename;
		owner.mp3Album = "";
		owner.mp3Artist = "";
		owner.mp3Title = "";
		owner.mp3Date = "";
		owner.mp3Lyrics = item.lyrics;

		owner.loadOrDownloadCoverImage();
		owner.mp3LyricsVisible = true;

		owner.showDialog(2);
	}
}
