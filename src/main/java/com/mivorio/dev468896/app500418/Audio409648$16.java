/*
 * Download callback bound to one Audio409648 and AudioItem: a finished download goes with the item
 * to postTrackInfo, and a failed one may record its URL in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409648$16
	implements Downloader.DownloadListener2 {
	Audio409648$16(final Audio409648 this$0,
		final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onDownloaded(final DownloadResult result) {
		this$0.postTrackInfo(item, result);
	}

	@Override
	public final void onDownloadError(final String url, final int responseCode) {
		// Remember the URL only for these two error codes
		if (responseCode == -3
				|| responseCode == -1) {
			// Other codes leave lastBadHtml unchanged.
			this$0.lastBadHtml = url;
		}
	}
	
	final Audio409648 this$0;

	final AudioItem item;

}
