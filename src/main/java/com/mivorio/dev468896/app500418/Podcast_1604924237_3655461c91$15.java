/*
 * Download listener for one track: a finished download is passed to the owner's showTrackInfo, and
 * error codes -3 or -1 store the message in lastBadHtml. Other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924237_3655461c91$15 implements Downloader.DownloadListener2 {
	private final Podcast_1604924237_3655461c91 activity;
	private final AudioItem item;
	
	Podcast_1604924237_3655461c91$15(Podcast_1604924237_3655461c91 main, AudioItem mp3) {
		activity = main;
		item = mp3;
	}

	@Override
	public final void onDownloadComplete(DownloadResult dl) {
		activity.showTrackInfo(item, dl);
	}

	@Override
	public final void onDownloadError(String message, int code) {
		if(code == -3) activity.lastBadHtml = message;
		else if(code == -1) activity.lastBadHtml = message;
	}
}
