package com.mivorio.dev468896.app500418;

/**
 * Passes the download result for an audio item on to the activity.
 */
final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final AudioItem item;
	final Audio409665 owner;

	TrackDownloadListener(Audio409665 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished(DownloadResult result) {
		Audio409665.showTrackInfo(owner, item, result);
	}

	/**
	 * Only codes -3 and -1 store the content in lastBadHtml. Other codes leave the previous value
	 * unchanged.
	 */
	@Override
	public final void onDownloadResponse(String html, int responseCode) {
		// Keep the returned content for these response codes
		if (responseCode == -3 || responseCode == -1) {
			owner.lastBadHtml = html;
		}
	}
}
