/*
 * Download listener bound to one activity and one audio item. It hands the finished result to the
 * activity and, for two error results, stores the returned HTML on the activity.
 */
package com.mivorio.dev468896.app500418;

final class Audio409624$16 implements Downloader.DownloadListener2 {
    final Audio409624 activity;
    final AudioItem item;

	Audio409624$16(Audio409624 audio409624, AudioItem audioItem) {
		activity = audio409624;
		item = audioItem;
	}

	@Override
	public final void onDownloadComplete(DownloadResult downloadResult) {
		// The item captured at construction is passed along with the result.
		Audio409624.access$3100(activity, item, downloadResult);
	}

	@Override
	public final void onDownloadStatus(String html, int result) {
		// Keep the returned text for the error results -3 and -1
		if (result == -3) {
			activity.downloadErrorHtml = html;
		} else if (result == -1) {
			activity.downloadErrorHtml = html;
		}
	}
}
