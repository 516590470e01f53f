/*
 * Download callback for one owner and AudioItem: completion is forwarded to
 * Audio409649.postTrackInfo, and errors with code -3 or -1 store their HTML in owner.lastBadHtml,
 * others being ignored.
 */
package com.mivorio.dev468896.app500418;

final class Audio409649$16 implements Downloader.DownloadListener2 {

	Audio409649$16(Audio409649 owner2, AudioItem audioItem2) {
		super();
		owner = owner2;
		item = audioItem2;
	}
	final Audio409649 owner;
	final AudioItem item;

	@Override
	public final void onDownloadComplete(DownloadResult downloadResult) {
		Audio409649.postTrackInfo(owner, item, downloadResult);
	}
	
	@Override
	public final void onDownloadError(String html, int errorWhat) {
		if ((errorWhat == -3) || (errorWhat == -1)) {
			owner.lastBadHtml = html;
		}
	}
}
