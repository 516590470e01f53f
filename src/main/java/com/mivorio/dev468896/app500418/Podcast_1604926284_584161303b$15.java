/*
 * Passes each finished download, together with the captured item, to the podcast screen through
 * access$2500, and stores the URL as lastHtml when a status of -3 or -1 is reported.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926284_584161303b$15 implements Downloader.DownloadListener2 {
	final AudioItem item;
	final Podcast_1604926284_584161303b podcast;
	
	Podcast_1604926284_584161303b$15 (Podcast_1604926284_584161303b podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onResult(DownloadResult dr) {
		Podcast_1604926284_584161303b.access$2500(podcast, item, dr);
	}

	@Override
	public final void onStatus(String url, int status) {
		if (status == -3 || status == -1) {
			podcast.lastHtml = url;
		}
	}
}
