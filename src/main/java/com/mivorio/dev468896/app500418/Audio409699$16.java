/*
 * Callback that hands a finished download for one AudioItem back to Audio409699, and keeps the
 * error HTML for two specific status codes.
 */
package com.mivorio.dev468896.app500418;

final class Audio409699$16 implements Downloader.DownloadListener2 {

	final Audio409699 this$0;
	final AudioItem val$item;

	Audio409699$16(Audio409699 audio409699, AudioItem audioItem) {
		this.this$0 = audio409699;
		this.val$item = audioItem;
	}

	@Override
	public void onDownloadComplete(DownloadResult result) {
		Audio409699.access$3100(this.this$0, this.val$item, result);
	}

	@Override
	public void onDownloadError(String html, int statusCode) {
		// Other status codes are ignored, and lastBadHtml keeps its previous value.
		if ((statusCode == -3) || (statusCode == -1)) {
			this.this$0.lastBadHtml = html;
		}
	}

}
