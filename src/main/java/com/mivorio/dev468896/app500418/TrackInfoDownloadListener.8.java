/*
 * Passes a finished track info download to the activity along with its audio item. For error codes
 * -3 and -1 it records the URL suffix in lastBadHtml; other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
	final Podcast_1604905407_f228f3e13a activity;
	final AudioItem item;
	
	TrackInfoDownloadListener(final Podcast_1604905407_f228f3e13a activity, final AudioItem item){
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onDownloadComplete(final DownloadResult result) {
		activity.onTrackInfoDownloaded(item, result);
	}

	@Override
	public final void onDownloadError(final String urlSuffix, final int errorCode) {
		if (errorCode == -3 || errorCode == -1){
			activity.lastBadHtml = urlSuffix;
		}
	}
	
}
