package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
	final Audio409636 owner;
	final AudioItem item;
	TrackInfoDownloadListener(Audio409636 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Callback for background file download.
	 * @param dr Download result.
	 */
	@Override
	public final void onDownloadComplete(DownloadResult dr) {
		// All result handling, including failures, is delegated to the owner on every completion.
		owner.showTrackInfo(item, dr);
	}

	@Override
	public final void onDownloadStatus(String result, int dlResultCode) {
		// Keep the returned text for these result codes.
		switch (dlResultCode) {
		// Only codes -3 and -1 keep the returned text. Every other code is ignored.
		case -3: // Fall-through
		case -1: {
			owner.lastBadHtml = result;
			break;
		}

		}
	}

}
