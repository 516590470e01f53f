/*
 * Passes one audio item's download callbacks to the activity: results go to handleDownloadResult
 * with that item, and status reports with link type -3 or -1 store their HTML in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927410_6348eccba2_DownloadListener implements DownloadListener2 {

	private final Podcast_1604927410_6348eccba2 activity;
	private final AudioItem item;

	Podcast_1604927410_6348eccba2_DownloadListener(Podcast_1604927410_6348eccba2 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onDownloadResult(DownloadResult r) {
		activity.handleDownloadResult(item, r);
	}

	@Override
	public final void onStatus(String html, int linkType) {
		if (linkType == -3 || linkType == -1) {
			activity.lastBadHtml = html;
		}
	}
}
