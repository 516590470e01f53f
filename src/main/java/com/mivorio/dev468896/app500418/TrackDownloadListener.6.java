/*
 * Passes download events for one track to Audio409707: a finished download goes to
 * onDownloadComplete, and for error codes -3 or -1 the failing URL is stored in failedDownloadUrl.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Audio409707 outer;
	final AudioItem track;
	
	TrackDownloadListener(Audio409707 outer, AudioItem track) {
		this.outer = outer;
		this.track = track;
	}
	
	@Override
	public void onDownloadStatus(String url, int errorCode) {
		// Remember the URL for these two failure codes
		if(errorCode == -3 || errorCode == -1) {
			outer.failedDownloadUrl = url;
		}
	}

	@Override
	public void onDownloaded(Download download) {
		outer.onDownloadComplete(track, download);
	}
}
