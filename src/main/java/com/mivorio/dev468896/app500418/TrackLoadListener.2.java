package com.mivorio.dev468896.app500418;

/**
 * Passes download results for one item to the activity. A finished download shows that item's
 * track info.
 */
final class TrackLoadListener implements DownloadTask.DownloadListener2 {
	Podcast_1604927369_f6825365e6 activity;
	AudioItem item;

	TrackLoadListener(Podcast_1604927369_f6825365e6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onComplete(DownloadResult result) {
		activity.showTrackInfo(item, result);
	}
	
	@Override
	public final void onResponse(String html, int responseCode) {
		// only these response codes keep the returned content
		if (responseCode == -3 ||
				responseCode == -1) {
			activity.lastBadHtml = html;
		}
	}
}
