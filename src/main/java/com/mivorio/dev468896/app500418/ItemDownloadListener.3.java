/*
 * Passes download results for one audio item back to the hosting Audio409662 screen. A finished
 * download hands the item and result to removeDownloadAndUpdate; a failure leaves the owner
 * unchanged for every other error code.
 */
package com.mivorio.dev468896.app500418;

final class ItemDownloadListener implements Downloader.DownloadListener2
{
	final Audio409662		owner;
	final AudioItem	item;

	ItemDownloadListener(Audio409662 hostActivity, AudioItem item) {

		this.owner = hostActivity;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished(DownloadResult downloadResult) {

		owner.removeDownloadAndUpdate(item, downloadResult);
	}

	@Override
	public final void onDownloadFailed(String url, int errorCode) {

		// only error codes -3 and -1 record the failing url
		if (errorCode == -3 || errorCode == -1) {

			owner.failedDownloadUrl = url;
		}
	}
}
