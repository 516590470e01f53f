/*
 * Listens to one download for the podcast and its item: a finished result goes with the item to
 * access$2500, and a status of -3 or -1 stores the URL in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

import com.mivorio.dev468896.app500418.Downloader.DownloadListener2;

final class Podcast_1604923894_3e9ddfafa0$15
	implements DownloadListener2
{

	final Podcast_1604923894_3e9ddfafa0 podcast;
	final AudioItem item;

	Podcast_1604923894_3e9ddfafa0$15(Podcast_1604923894_3e9ddfafa0 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}


	@Override
	public final void onDownloadFinished(DownloadResult result) {
		Podcast_1604923894_3e9ddfafa0.access$2500(podcast, item, result);
	}

	@Override
	public final void onDownloadStatus(String url, int responseCode) {
		// Any other code leaves lastBadHtml unchanged, so it keeps the last URL reported with one
		// of these two codes.
		if(responseCode == -3 || responseCode == -1) {
			podcast.lastBadHtml = url;
		}
		
	}
}
