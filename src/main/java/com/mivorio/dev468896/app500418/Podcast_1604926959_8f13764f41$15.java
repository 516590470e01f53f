/*
 * Passes each finished download to the outer screen's trackInfoFinished together with the track
 * captured when this listener was made.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926959_8f13764f41$15 implements Downloader.DownloadListener2 {
	final Podcast_1604926959_8f13764f41 this$0;
	final AudioItem val$track;
	
	Podcast_1604926959_8f13764f41$15(Podcast_1604926959_8f13764f41 this$0, AudioItem val$track) {
		this.this$0 = this$0;
		this.val$track = val$track;
	}

	@Override
	public final void onDownloadFinished(final DownloadResult result) {
		this$0.trackInfoFinished(val$track, result);
	}

	@Override
	public final void onDownloadData(String data, int reqId) {
		// Only request ids -3 and -1 keep their raw data in lastBadHtml; data for any other id is
		// dropped.
		if(reqId == -3 || reqId == -1)
			this$0.lastBadHtml = data;
	}
}
