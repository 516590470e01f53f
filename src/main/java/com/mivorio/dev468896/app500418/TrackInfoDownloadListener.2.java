/*
 * On success, hands the item and result to Audio409634.showTrackInfo; for status -1 or -3 it
 * stores the error text in lastBadHtml, and ignores other statuses.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements TrackInfoDownloader.DownloadListener2 {

	final Audio409634 activity;
	final AudioItem item;
	
	TrackInfoDownloadListener(Audio409634 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		Audio409634.showTrackInfo(activity, item, result);
	}

	@Override
	public final void onDownloadError(String error, int status) {
		switch (status) {
			case -3:
			case -1:
				activity.lastBadHtml = error;
				break;
			default:
				break;
		}
	}

}
