/*
 * Forwards download callbacks for one AudioItem to Audio73565, keeping the HTML for two handle
 * values and passing the final result on.
 */
package com.mivorio.dev468896.app500418;

final class Audio73565$16 implements Downloader.DownloadListener2 {

	final Audio73565 audio;
	final AudioItem item;

	Audio73565$16(Audio73565 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onLoading(String html, int timerHandle) {
		// Other handle values leave lastBadHtml unchanged.
		if (timerHandle == -3 || timerHandle == -1) {
			audio.lastBadHtml = html;
		}
	}

	@Override
	public final void onLoaded(DownloadResult result) {
		Audio73565.handleDownloadResult(audio, item, result);
	}

}
