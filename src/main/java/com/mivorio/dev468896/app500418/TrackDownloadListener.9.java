/*
 * Passes a finished download for one audio item to the owning screen's showTrackInfo, and stores
 * status text reported with code -1 or -3 in the screen's lastHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Podcast_1604904066_e09df392e9 this$0;
	final AudioItem val$item;

	TrackDownloadListener(final Podcast_1604904066_e09df392e9 obj, final AudioItem audioitem) {
		this$0 = obj;
		val$item = audioitem;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadResult) {
		Podcast_1604904066_e09df392e9.showTrackInfo(this$0, val$item, downloadResult);
	}

	@Override
	public final void onStatus(String text, int i) {
		if(i == -1 || i == -3)
			this$0.lastHtml = text;
	}
}
