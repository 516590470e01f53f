/*
 * Relays download callbacks for one track to the player: a result is handed to showTrackInfo, and
 * a failure may keep the returned HTML in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409655$16 implements Downloader.DownloadListener2 {
	final Audio409655    audio;
	final AudioItem item;

	Audio409655$16(final Audio409655 dtfplayer, final AudioItem audioItem) {
		audio = dtfplayer;
		item = audioItem;
	} // <init>

	@Override
	public final void onResult(DownloadResult r) {
		audio.showTrackInfo(item, r);
	} // onResult

	@Override
	public final void onFailedDownload(String html, int errorStatus) {
		// Only statuses -3 and -1 store the HTML; any other status leaves lastBadHtml as it was.
		if (errorStatus == -3 || errorStatus == -1) {
			audio.lastBadHtml = html;
		}
	} // onFailedDownload
} // $16
