package com.mivorio.dev468896.app500418;

// Receives the download result and download errors for an audio item
final class Audio409710$16 implements Downloader.DownloadListener2
{
	final Audio409710 outer;
	final AudioItem item;

	Audio409710$16(Audio409710 pOuter, AudioItem pItem) {
		outer = pOuter;
		item = pItem;
	}

	@Override
	public final void onDownloaded(DownloadResult result) {
		// Passes this listener's item along with the result.
		Audio409710.access$3100(this.outer, item, result);
	}
	
	@Override
	public final void onDownloadError(String msg, int code) {
		// Only these error codes keep their message
		if (code == -3 || code == -1) {
			// Any other code leaves the earlier wwwErrorMessage in place.
			this.outer.wwwErrorMessage = msg;
		}
	}	
}
