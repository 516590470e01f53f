/*
 * Receives download callbacks for one audio item, handing a finished result and that item to the
 * activity.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923279_9dff33cc4f$15 implements Downloader.DownloadListener2 {
	final Podcast_1604923279_9dff33cc4f this$0;
    final AudioItem val$item;

	Podcast_1604923279_9dff33cc4f$15(Podcast_1604923279_9dff33cc4f activity, AudioItem item) {
		this.this$0 = activity;
		val$item = item;

	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		Podcast_1604923279_9dff33cc4f.access$2500(this.this$0, this.val$item, result);
	}

	@Override
	public final void onDownloadError(String message, int errorCode) {
		// Only codes -3 and -1 store the message; other codes are dropped, leaving any earlier
		// lastDownloadError as it was.
		if (errorCode == -3 || errorCode == -1) {
			this.this$0.lastDownloadError = message;
		}

	}
}
