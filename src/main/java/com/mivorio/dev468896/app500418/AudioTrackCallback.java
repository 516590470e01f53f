/*
 * Passes fetched track info with its item to the activity. On an error it stores the HTML only for
 * result codes -3 and -1, leaving lastBadHtml unchanged for any other code.
 */
package com.mivorio.dev468896.app500418;

final class AudioTrackCallback implements DownloadListener2 {
	final Audio409667 activity;
	final AudioItem item;
	AudioTrackCallback(Audio409667 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final DownloadResult dr) {
		activity.showTrackInfo(item, dr);
	}

	@Override
	public final void onTrackError(final String html2, final int result) {
		if (result == -3 || result == -1) {
			activity.lastBadHtml = html2;
		}
	}
}
