/*
 * Receives the result of a track info fetch for one captured item: a result goes with that item to
 * Audio409663.showTrackInfo, and errors other than -3 and -1 are dropped.
 */
package com.mivorio.dev468896.app500418;

final class Audio409663$16 implements TrackInfoFetcher.Callback {
	final Audio409663 this$0;
	final AudioItem val$item;

	Audio409663$16(Audio409663 audio409663, final AudioItem item) {
		this.this$0 = audio409663;
		this.val$item = item;
	}
	@Override
	public final void onTrackInfo(TrackDetails info) {
		Audio409663.showTrackInfo(this.this$0, this.val$item, info);
	}
	@Override
	public final void onError(String html, int errorKey) {
		// keep the response text for these two error codes
		if (errorKey == -3 || errorKey == -1) {
			this.this$0.lastBadHtml = html;
		}
	}
}
