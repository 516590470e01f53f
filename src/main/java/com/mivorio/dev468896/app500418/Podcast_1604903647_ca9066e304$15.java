/*
 * Download callback bound to one audio item: a finished download is shown as that item's track
 * info, and only error codes -3 and -1 keep the returned text in the outer object's lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903647_ca9066e304$15 implements Downloader.DownloadListener2 {
	final Podcast_1604903647_ca9066e304 this$0;
	final AudioItem val$item;

	Podcast_1604903647_ca9066e304$15(final Podcast_1604903647_ca9066e304 this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onComplete(final DownloadResult dl) {
		this$0.showTrackInfo(val$item, dl);
	}

	@Override
	public final void onError(final String progress, final int errorCode) {
		if ((errorCode == -3) || (errorCode == -1)) {
			// keep the returned text for these error codes
			this$0.lastBadHtml = progress;
		}
	}
}
