/*
 * Relays download callbacks for one audio item to its owner: the result goes to
 * handleDownloadResult, and a temporary file's path is stored on the owner.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604927450_7313573f43_DownloadListener implements
		Downloader.DownloadListener2 {
	final Podcast_1604927450_7313573f43 owner;
	private final AudioItem item;
	Podcast_1604927450_7313573f43_DownloadListener(Podcast_1604927450_7313573f43 owner,
			final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadResult(DownloadResult result) {
		owner.handleDownloadResult(item, result);
	}

	@Override
	public final void onTempFileCreated(String filePath, int tempFileFileSystem) {
		// Only codes -3 and -1 record the path; any other code leaves the owner's tempFilePath as
		// it was.
		if (tempFileFileSystem == -3
				|| tempFileFileSystem == -1) {
			// Remember the path of the temporary file.
			owner.tempFilePath = filePath;
		}

	}
}
