/*
 * Forwards a finished track download to the owning activity for display, and on the two error
 * codes below stores the failing URL or file name in owner.lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Audio409625 owner;
	final AudioItem item;

	TrackDownloadListener(Audio409625 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadResult(DownloadResult result) {
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onDownloadError(String urlOrFileName, int errorCode) {
		// only these two error codes record the failed source
		if (errorCode == -3 || errorCode == -1) {
			owner.lastBadHtml = urlOrFileName;
		}
	}
}
