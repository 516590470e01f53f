/*
 * Forwards download results for one AudioItem to the activity through access$2500, and records the
 * failing URL for two error codes.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
    
    final Podcast_1604903783_366449c96a activity;
    final AudioItem item;
    
    TrackDownloadListener(final Podcast_1604903783_366449c96a activity, final AudioItem item) {
    	this.activity = activity;
    	this.item = item;
	}

	@Override
	public final void onDownloadResult(final DownloadResult result) {
		Podcast_1604903783_366449c96a.access$2500(this.activity, this.item, result);
	}

	@Override
	public final void onDownloadError(final String szURL, final int nError) {
		// Only codes -3 and -1 store the URL in lastBadHtml; any other error code is ignored.
		if (nError == -3 || nError == -1) {
			activity.lastBadHtml = szURL;
		}
	}
}
