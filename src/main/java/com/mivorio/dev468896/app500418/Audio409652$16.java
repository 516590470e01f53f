/*
 * Download callback for one AudioItem. A result is passed to Audio409652.showTrackInfo. On an
 * error with status -3 or -1, the returned HTML is kept in lastBadHtml, and other statuses are
 * ignored.
 */
package com.mivorio.dev468896.app500418;

final class Audio409652$16 implements Downloader.DownloadListener2 {
	final Audio409652 outer;
	final AudioItem item;
	
	Audio409652$16(Audio409652 audio, AudioItem audioItem) {
		outer = audio;
		item = audioItem;
	}

	@Override
	public final void onDownloadResult(DownloadResult dr) {
		Audio409652.showTrackInfo(this.outer, item, dr);
	}

	@Override
	public final void onDownloadError(String html, int status) {
		if (status == -3 || status == -1) {
			outer.lastBadHtml = html;
		}
	}
}
