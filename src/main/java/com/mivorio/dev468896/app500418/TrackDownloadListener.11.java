package com.mivorio.dev468896.app500418;

/**
 * Listens for the download result of a track.
 */
final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Podcast_1604906145_52cc7ba1cc owner;
	final AudioItem item;

	TrackDownloadListener(Podcast_1604906145_52cc7ba1cc o, AudioItem i) {
		owner = o;
		item = i;
	}

	@Override
	public final void onDownloadFinished(DownloadResult result) {
		// The item lets the owner tell which track finished; all handling of the result is left to
		// the owner.
		owner.handleDownloadResult(item, result);
	}

	/**
	 * Remembers the text reported with result code -3 or -1.
	 * 
	 * @param html
	 * @param code
	 */
	@Override
	public final void onResponse(String html, int code) {
		// Other codes leave the previously stored text in place.
		if (code == -3 ||
				code == -1) {
			owner.lastBadHtml = html;
		}
	}
}
