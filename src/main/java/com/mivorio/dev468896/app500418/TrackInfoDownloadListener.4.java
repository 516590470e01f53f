/*
 * Passes the download results of one track-info request to its activity: a successful result goes
 * to getTrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements DownloadListener2 {
	final Audio409640 activity;
	final AudioItem item;

	TrackInfoDownloadListener(Audio409640 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloadError(String location, int statusCode) {
		// Only status codes -3 and -1 record the failed location in lastBadHtml; all other errors
		// are ignored.
		if (statusCode == -3 || statusCode == -1) {
			activity.lastBadHtml = location;
		}
	}

	@Override
	public final void onDownloaded(DownloadResult result) {
		activity.getTrackInfo(item, result);
	}
}
