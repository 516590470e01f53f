/*
 * Listens for the download of one audio item's page for the Podcast activity. On success it passes
 * the result to showTrackInfo; on error codes -3 or -1 it keeps the returned string in lastBadHtml
 * and ignores any other code.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924683_743c0d9ae8$15 implements Downloader.DownloadListener2 {
	
	private final Podcast_1604924683_743c0d9ae8 podcast;
	private final AudioItem item;
	
	Podcast_1604924683_743c0d9ae8$15(Podcast_1604924683_743c0d9ae8 p, AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public final void onItemLoaded(DownloadResult itemHtml) {
		podcast.showTrackInfo(item, itemHtml);
	}
	
	@Override
	public final void onLoadError(String itemHtml, int errorCode) {
        if (errorCode==-3 || errorCode==-1)
            podcast.lastBadHtml = itemHtml;
	}
	
}
