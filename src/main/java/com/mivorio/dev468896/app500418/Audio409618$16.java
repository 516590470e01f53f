/*
 * A download listener bound to one activity and one track. When the download finishes, it passes
 * the result to showTrackInfo. A response that arrives with code -1 or -3 is kept in the
 * activity's lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409618$16 implements Downloader.DownloadListener2 {
	final Audio409618 activity;

	final AudioItem item;

	Audio409618$16(Audio409618 audio409618, AudioItem audioitem) {
		activity = audio409618;
		item = audioitem;
	}

	@Override
	public final void onDownloadFinished(DownloadResult downloadResult) {
		Audio409618.showTrackInfo(activity, item, downloadResult);
	}

	@Override
	public final void onResponse(String response, int responseCode) {
		if (responseCode == -3 || responseCode == -1) {
			activity.lastBadHtml = response;
		}
	}
}
