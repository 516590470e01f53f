/*
 * Forwards one item's download events to the activity: completion goes to
 * Audio409615.handleDownloadResult, and status -3 or -1 records the filename as downloadError.
 */
package com.mivorio.dev468896.app500418;

final class ItemDownloadListener implements Downloader.DownloadListener2 {
	final Audio409615 activity;
	final AudioItem item;
	
	ItemDownloadListener(Audio409615 activity, AudioItem item) {
		super();
		this.activity = activity;
	    this.item = item;
	}
	
	@Override
	public final void onDownloadComplete(DownloadResult downloadResult) {
		Audio409615.handleDownloadResult(activity, item, downloadResult);
	}

	@Override
	public final void onDownloadStatus(String filename, int status) {
		// Any other status leaves downloadError untouched, so an earlier error filename stays set.
		if(status == -3 ||
		   status == -1) {
			activity.downloadError = filename;
		}
		
	}
}
