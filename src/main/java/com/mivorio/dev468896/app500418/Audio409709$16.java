/*
 * Connects a track-info download to the activity for one item. A result is passed to
 * showTrackInfo, error codes -3 and -1 store the page text in lastBadHtml, and other codes are
 * ignored.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements TrackInfoDownloader.DownloadListener2 {
	final Audio409709 activity;
	final AudioItem item;

	TrackInfoDownloadListener(Audio409709 activity, AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	}

	@Override
	public final void onDownloaded(DownloadResult result) {
		activity.showTrackInfo(item, result);
	}

	// Keeps the text for error codes -3 and -1
	@Override
	public final void onDownloadError(String html, int error) {
		if (error == -3 || error == -1) {
			activity.lastBadHtml = html;
		}
	}
}
