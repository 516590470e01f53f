/*
 * Relays one audio item's download outcome to the enclosing Podcast_1604905772_f0a7ca8fc0
 * instance: a finished result goes with the item to its access$2500, and a failure with code -3 or
 * -1 stores the URL in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class PodcastItemDownloadListener implements Downloader.DownloadListener2 {
	private final Podcast_1604905772_f0a7ca8fc0 outer;
	private final AudioItem item;
	
	PodcastItemDownloadListener(
			final Podcast_1604905772_f0a7ca8fc0 outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished(final DownloadResult result) {
		Podcast_1604905772_f0a7ca8fc0.access$2500(outer, item, result);
	}

	@Override
	public final void onDownloadFailed(final String url, final int responseCode) {
		if (responseCode == -3 || responseCode == -1) {
			outer.lastBadHtml = url;
		}
	}

}
