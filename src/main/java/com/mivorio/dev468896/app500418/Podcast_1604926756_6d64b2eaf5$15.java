/*
 * Download listener for one activity and audio item: a finished download passes the item and
 * result to the activity, and some errors keep the returned HTML.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926756_6d64b2eaf5$15 implements Downloader.DownloadListener2 {
	final Podcast_1604926756_6d64b2eaf5 activity;

	final AudioItem item;

	Podcast_1604926756_6d64b2eaf5$15(final Podcast_1604926756_6d64b2eaf5 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(final DownloadResult result) {
		Podcast_1604926756_6d64b2eaf5.access$2500(this.activity, this.item, result);
	}

	@Override
	public final void onDownloadError(final String html, final int code) {
		// Only codes -3 and -1 keep the received content.
		if (code != -3 && code != -1) {
			return;
		}
		this.activity.lastBadHtml = html;
	}
}
