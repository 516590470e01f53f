/*
 * Download listener that passes the finished track-info download to the activity's startTrackInfo
 * for item, and records the url for certain status codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926567_221a05e830$15 implements Downloader.DownloadListener2 {

	final Podcast_1604926567_221a05e830 activity;
	final AudioItem item;

	Podcast_1604926567_221a05e830$15(Podcast_1604926567_221a05e830 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult trackInfoResult) {
		activity.startTrackInfo(item, trackInfoResult);
	}
	
	@Override
	public final void onDownloadStatus(String url, int responseCode) {
		// Only codes -3 and -1 store url in lastBadHtml; any other code is ignored.
		if (responseCode == -3 || responseCode == -1) {
			activity.lastBadHtml = url;
		}
	}
}
