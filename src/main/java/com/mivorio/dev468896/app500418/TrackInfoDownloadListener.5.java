/*
 * Receives the result of a track info download for one audio item and hands it to the activity for
 * display; status callbacks with result code -3 or -1 store the returned content in the activity's
 * lastBadHtml, and other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
	final Audio409651 activity;

	final AudioItem item;

	TrackInfoDownloadListener(final Audio409651 audio409651,
			final AudioItem audioItem) {
		activity = audio409651;
		item = audioItem;
	}

	@Override
	public final void onDownloaded(final DownloadResult info) {
		activity.showTrackInfo(item, info);
	}

	@Override
	public final void onStatus(final String content, final int nResultCode) {
		if ((nResultCode == -3) || (nResultCode == -1)) {
			activity.lastBadHtml = content;
		}
	}
}
