/*
 * Listens for downloads of one AudioItem for one Podcast_1604906064_e4558ff3fe: a finished
 * download is passed to access$2500 with that item, and on error codes -3 or -1 the message is
 * kept in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906064_e4558ff3fe$15 implements Downloader.DownloadListener2 {
	final Podcast_1604906064_e4558ff3fe this$0;
	final AudioItem val$item;

	Podcast_1604906064_e4558ff3fe$15(Podcast_1604906064_e4558ff3fe paramPodcast, AudioItem paramAudioItem) {
		this.this$0 = paramPodcast;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		Podcast_1604906064_e4558ff3fe.access$2500(this.this$0, this.val$item, result);
	}

	@Override
	public final void onError(String errorMessage, int code) {
		if ((code == -3) || (code == -1))
			this.this$0.lastBadHtml = errorMessage;
	}
}
