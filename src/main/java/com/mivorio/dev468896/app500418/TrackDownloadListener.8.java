/*
 * Passes one audio item's download outcome to the podcast: a completed download shows its track
 * info, and error codes -3 or -1 record the failing filename in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements DownloadListener2 {
	private final AudioItem item;
	private final Podcast_1604903945_ab3a41539d podcast;

	TrackDownloadListener(Podcast_1604903945_ab3a41539d podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onComplete(DownloadResult result) {
		Podcast_1604903945_ab3a41539d.showTrackInfo(podcast, item, result);
	}
	
	@Override
	public final void onError(String filename, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			podcast.lastBadHtml = filename;
		}
	}
}
