/*
 * Hands a finished download result, with its item, to the owner's showTrackInfo, and keeps status
 * messages for the codes -3 and -1 in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements DownloadTask.DownloadListener2 {
	final Podcast_1604918531_c29de0a39f owner;
	final AudioItem item;

	TrackDownloadListener(Podcast_1604918531_c29de0a39f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onComplete(DownloadResult result) {
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onStatus(String json, int value) {
		// Any other code leaves the previously stored message unchanged.
		if(value==-3 || value==-1) {
			// Keep the message for the result codes -3 and -1
			owner.lastBadHtml=json;
		}
	}
}
