/*
 * Passes a finished download for one audio item to a static method on the podcast object, together
 * with the object and item captured at construction. On some download errors it instead stores the
 * failing stream's URI on that object.
 */
package com.mivorio.dev468896.app500418;

final class PodcastDetailTrackListener implements Downloader.DownloadListener2 {
	final Podcast_1604905490_98cb90a0b8 podcast;
	final AudioItem audioItem;
	
	PodcastDetailTrackListener(Podcast_1604905490_98cb90a0b8 aCallback, AudioItem aItem) {
		podcast = aCallback;
		audioItem = aItem;
	}

	@Override
	public void onDownloadComplete(DownloadResult result) {
		Podcast_1604905490_98cb90a0b8.deliverTrackInfo(podcast, audioItem, result);
	}

	@Override
	public void onDownloadError(String streamUri, int errorCode) {
		// Only codes -1 and -3 record the stream's URI. Other codes leave lastBadHtml as it was.
		if (errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED)
			podcast.lastBadHtml = streamUri;
	}
}
