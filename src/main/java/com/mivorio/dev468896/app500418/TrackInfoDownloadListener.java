package com.mivorio.dev468896.app500418;

import com.mivorio.dev468896.app500418.Downloader.DownloadListener2;

/**
 * Hands downloaded track info for an item to the owning activity.
 */
final class TrackInfoDownloadListener implements DownloadListener2 {

	final AudioItem item;
	final Audio409631 owner;

	TrackInfoDownloadListener(Audio409631 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloaded(DownloadResult result) {
		// All handling is left to the owner. This listener keeps no state of its own.
		Audio409631.showTrackInfo(owner, item, result);
	}

	@Override
	public final void onStatus(final String html, final int httpStatus) {
		// Keep the response text for status codes -3 and -1
		if (httpStatus == -3 || httpStatus == -1) {
			this.owner.lastBadHtml = html;
		}
	}
}
