/*
 * Download callback tied to one activity and item. A finished download goes to the activity's
 * prepareTrackInfo for that item.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924197_c6f3c279d1$15 implements Downloader.DownloadListener2 {
	final /* synthetic */ Podcast_1604924197_c6f3c279d1 this$0;
	final /* synthetic */ AudioItem val$item;
	
		Podcast_1604924197_c6f3c279d1$15(Podcast_1604924197_c6f3c279d1 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

		@Override
		public final void onDownloadComplete(DownloadResult result) {
			this$0.prepareTrackInfo(val$item, result);
		}

		@Override
		public final void onDownloadStatus(String html, int statusCode) {
			// Only status codes -3 and -1 keep the returned HTML in lastBadHtml. Other codes are
			// ignored.
			if (statusCode == -3 || statusCode == -1) {
				this$0.lastBadHtml = html;
			}
		}
	}
