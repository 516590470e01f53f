/*
 * DownloadListener2 callback bound to one activity and audio item. A successful download passes
 * the item and result to access$2500; an error with code -3 or -1 stores the bad HTML on the
 * activity, and any other code is ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918452_2de9d2948c$15 implements Downloader.DownloadListener2 {

	final AudioItem item;

	Podcast_1604918452_2de9d2948c$15(
			Podcast_1604918452_2de9d2948c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadresult) {
		Podcast_1604918452_2de9d2948c.access$2500(activity, item, downloadresult);
	}

	@Override
	public final void onError(String badHtml, int errorCode) {
		if (errorCode == -3 || errorCode == -1)
			activity.lastBadHtml = badHtml;
	}

	final Podcast_1604918452_2de9d2948c activity;
}
