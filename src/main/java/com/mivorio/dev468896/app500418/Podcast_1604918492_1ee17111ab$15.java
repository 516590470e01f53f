/*
 * Sends the result of a track-info download back to its owner. On success the item and result go
 * to owner.showTrackInfo; on error, the message is stored in owner.trackInfoError.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918492_1ee17111ab$15 implements TrackInfoDownloader.DownloadListener2 {
	    Podcast_1604918492_1ee17111ab$15(Podcast_1604918492_1ee17111ab podcast_1604918492_1ee17111ab, AudioItem audioItem) {
		this.owner = podcast_1604918492_1ee17111ab;
		this.item = audioItem;
	}
	    final Podcast_1604918492_1ee17111ab owner;

	@Override
	public void onDownloadComplete(DownloadResult downloadResult) {
		owner.showTrackInfo(item, downloadResult);
	}

	@Override
	public void onDownloadError(String message, int code) {
		// Only codes -3 and -1 store the message. Any other error code leaves the owner unchanged.
		if (code == -3 || code == -1) {
			owner.trackInfoError = message;
		}
	}
	final AudioItem item;
}
