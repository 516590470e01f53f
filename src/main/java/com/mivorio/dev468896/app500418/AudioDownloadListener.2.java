/*
 * Passes AudioDownloader events for one AudioItem to an Audio409700: a finished download goes to
 * downloadComplete along with that item.
 */
package com.mivorio.dev468896.app500418;

final class AudioDownloadListener implements AudioDownloader.DownloadListener2 {

	final Audio409700 owner;
	final AudioItem item;
	
	AudioDownloadListener(
			final Audio409700 owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onDownloadFinished(final DownloadResult result) {
		owner.downloadComplete(item, result);
	}
	
	@Override
	public final void onDownloadProgress(final String downloadUrl, final int totalPercentageComplete) {
		// Only progress values -3 and -1 store the URL; all other values are ignored.
		if (totalPercentageComplete == -3 
				|| totalPercentageComplete == -1) {
			owner.lastDownloadUrl = downloadUrl;
		}
	}
}
