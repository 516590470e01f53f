/*
 * Passes a download result, together with the AudioItem it was built for, to
 * Podcast_1604924601_c5cb3191a0, and records the URL in lastBadHtml for two error types.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements DownloadListener2 {
	final Podcast_1604924601_c5cb3191a0 outer;
	final AudioItem item;

	TrackDownloadListener(Podcast_1604924601_c5cb3191a0 activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void originalCallback(DownloadResult result) {
		Podcast_1604924601_c5cb3191a0.access$2500(outer, item, result);
	}

	@Override
	public final void onDownloadError(String url, int errorType) {
		// Only -3 and -1 record the URL; any other error type is ignored.
		if(errorType == -3 || errorType == -1) {
			outer.lastBadHtml = url;
		}
	}
}
