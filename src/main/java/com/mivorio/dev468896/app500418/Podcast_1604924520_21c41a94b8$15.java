/*
 * Download callback bound to one activity and one audio item. Status codes -3 and -1 store the
 * returned HTML in the activity's lastBadHtml, and completion passes the item and its result back
 * to the activity.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924520_21c41a94b8$15 implements Downloader.DownloadListener2 {

	final Podcast_1604924520_21c41a94b8 this$0;

	final AudioItem val$item;

	Podcast_1604924520_21c41a94b8$15(Podcast_1604924520_21c41a94b8 activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onDownloadStatus(String html, int code) {
		if (code == -3 || code == -1)
			this$0.lastBadHtml = html;
	}

	@Override
	public final void onDownloadComplete(DownloadResult downloadresult) {
		Podcast_1604924520_21c41a94b8.access$2500(this$0, val$item, downloadresult);
	}
}
