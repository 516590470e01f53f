/*
 * Passes a finished download and its audio item to the activity to show track info, and records
 * the URL on two notice codes.
 */
package com.mivorio.dev468896.app500418;

/**
 * Listener for displaying downloaded track info.
 */
final class Podcast_1604903864_2dbaf0ff0d$15 implements TrackDownloader.DownloadListener2 {
	final Podcast_1604903864_2dbaf0ff0d activity;
	final AudioItem item;

	Podcast_1604903864_2dbaf0ff0d$15(Podcast_1604903864_2dbaf0ff0d act, AudioItem i) {
		activity = act;
		item = i;
	}

    @Override
	public final void onDownloaded(DownloadResult result) {
        activity.showTrackInfo(item, result);
    }

	@Override
	public final void onNotice(String url, int notice) {
		if (notice == -3 || notice == -1) {
			// Only the latest such URL is kept.
			activity.lastBadHtml = url;
		}
	}
}
