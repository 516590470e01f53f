/*
 * Passes a finished download for one item to Audio409614.handleDownloadResult and, only for status
 * codes -3 and -1, stores the reported track file name on the outer object.
 */
package com.mivorio.dev468896.app500418;

final class ItemDownloadListener
		implements Downloader.DownloadListener2 {
	final Audio409614 outer;
	final AudioItem item;
	
	ItemDownloadListener(final Audio409614 outer, final AudioItem item) {
		this.outer  = outer;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished(DownloadResult downloadResult) {
		Audio409614.handleDownloadResult(this.outer, 
				item, downloadResult);
	}

	@Override
	public final void onStatusChanged(String trackFileName, int trackNo) {
		if (trackNo == -3
				|| trackNo == -1) {
			this.outer.trackFileName = trackFileName;
		}
	}
}
