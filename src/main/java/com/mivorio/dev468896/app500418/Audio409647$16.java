/*
 * Download listener bound to one AudioItem: it forwards a finished download to the owner's
 * onTrackInfoDownloaded, and on error codes -3 or -1 stores the error text in owner.lastErrorHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409647$16 implements Downloader.DownloadListener2 {

	final Audio409647 owner;
	final AudioItem item;

	Audio409647$16(Audio409647 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloaded(DownloadResult res) {
		owner.onTrackInfoDownloaded(item, res);
	}

	@Override
	public final void onError(String errorText, int errorCode) {
		if (errorCode == -3 || errorCode == -1)
			owner.lastErrorHtml = errorText;
	}
}
