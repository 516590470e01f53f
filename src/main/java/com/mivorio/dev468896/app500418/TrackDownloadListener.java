/*
 * Forwards a finished download, together with the item it was for, to the activity's
 * showTrackInfo; on error it stores the returned html on the activity for the two error codes
 * checked.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Audio409617 activity;
	final AudioItem item;
	
	TrackDownloadListener(Audio409617 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		activity.showTrackInfo(item, result);
	}

	@Override
	public final void onDownloadError(String html, int exception) {
		// Only these error codes keep the returned text
		if (exception == -3 || exception == -1) {
			activity.lastBadHtml = html;
		}
	}
}
