/*
 * Download callback tied to one AudioItem: a finished download shows that item's track info on the
 * owner.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925715_ac21499fce$15 implements Downloader.DownloadListener2 {
	final com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce owner;
	final AudioItem item;

	Podcast_1604925715_ac21499fce$15(com.mivorio.dev468896.app500418.Podcast_1604925715_ac21499fce owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		owner.showTrackInfo(this.item, result);
	}

	@Override
	public final void onProgress(String text, int progress) {
		// Only progress values -3 and -1 store the text on the owner; all other values are
		// ignored.
		if ((progress == -3) || (progress == -1)) {
			owner.lastBadHtml = text;
		}
	}
}
