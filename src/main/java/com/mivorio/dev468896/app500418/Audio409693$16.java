/*
 * Download listener that passes a result to the owner to show as track info. On error codes -3 or
 * -1 it stores the returned HTML in the owner's lastBadHtml and ignores any other code.
 */
package com.mivorio.dev468896.app500418;

final class Audio409693$16
implements TrackInfoDownloader.DownloadListener2 {
	final Audio409693 owner;
	final AudioItem audioItem;


	Audio409693$16(Audio409693 audio409693, AudioItem audioItem) {
		this.owner = audio409693;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(DownloadResult result) {
		Audio409693.showTrackInfo(this.owner, this.audioItem, result);
	}	@Override
	public final void onError(String lastBadHtml, int errno) {
		if (errno == -3 || errno == -1) {
			this.owner.lastBadHtml = lastBadHtml;
		}
	}
}
