package com.mivorio.dev468896.app500418;

// Receives the download result for an item and keeps the text reported with codes -3 and -1
final class Podcast_1604924723_741c4d893c$15 implements Downloader.DownloadListener2 {
	final Podcast_1604924723_741c4d893c this$0;
	final AudioItem val$item;

	Podcast_1604924723_741c4d893c$15(Podcast_1604924723_741c4d893c activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onDownloaded(DownloadResult result) {
		// Passes the result on together with the item this listener was created for.
		Podcast_1604924723_741c4d893c.access$2500(this.this$0, this.val$item, result);
	}

	@Override
	public final void onStatus(String html, int statusCode) {
		// Any other status code leaves the previously stored trackInfoHtml unchanged.
		if (statusCode == -3 || statusCode == -1) {
			this.this$0.trackInfoHtml = html;
		}

	}
}
