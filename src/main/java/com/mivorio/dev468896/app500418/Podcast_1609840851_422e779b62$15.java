/*
 * Download listener for one audio item. For status codes -3 and -1 it keeps the returned HTML in
 * the activity's lastBadHtml. It hands the final result, together with the item, to the activity's
 * onTrackInfoLoaded.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1609840851_422e779b62$15 implements Downloader.DownloadListener2 {
	final AudioItem item;
	final Podcast_1609840851_422e779b62 this$0;

	Podcast_1609840851_422e779b62$15(Podcast_1609840851_422e779b62 podcast_1609840851_422e779b62, AudioItem audioitem) {
		this$0 = podcast_1609840851_422e779b62;
		item = audioitem;
	}

	@Override
	public final void onDownloadStatus(String html, int statusCode) {
		if(statusCode == -3 || statusCode == -1) {
			this$0.lastBadHtml = html;
		}
	}

	@Override
	public final void onDownloadResult(DownloadResult downloadresult) {
		this$0.onTrackInfoLoaded(item, downloadresult);
	}
}
