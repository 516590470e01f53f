/*
 * Download callback tied to one podcast screen and one audio item: on success it passes the result
 * to onTrackInfoSuccess, and on certain error codes it keeps the returned content.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927289_38da47325f$15 implements Downloader.DownloadListener2 {
	final Podcast_1604927289_38da47325f	podcast;
	final AudioItem						item;

	Podcast_1604927289_38da47325f$15(Podcast_1604927289_38da47325f podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		this.podcast.onTrackInfoSuccess(this.item, result);
	}

	@Override
	public final void onDownloadError(String content, int errorCode) {
		// Only codes -3 and -1 store the content in lastBadHtml; any other code is ignored and
		// nothing else happens.
		if ((errorCode == -3) || (errorCode == -1)) {
			this.podcast.lastBadHtml = content;
		}
	}
}
