/*
 * Download callback tied to an owner and an item: a finished download passes its result to
 * owner.showTrackInfo, and a status code of -3 or -1 records the url in owner.lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Podcast_1604906226_e0f87a7170 owner;
	final AudioItem item;

	TrackDownloadListener(Podcast_1604906226_e0f87a7170 owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onDownloadComplete(DownloadResult result) {
		owner.showTrackInfo(item, result);
	}

	@Override
	public void onDownloadStatus(String url, int resultCode) {
		if (resultCode == -3 || resultCode == -1) {
			owner.lastBadHtml = url;
		}
	}
}
