/*
 * Download listener for one AudioItem: it hands the finished download to the outer object's
 * doPlayItem_callback and keeps the reported HTML for statuses -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924358_4fc27b705e$15 implements Downloader.DownloadListener2
{
	final Podcast_1604924358_4fc27b705e outer;
	
	final AudioItem item;
	
	Podcast_1604924358_4fc27b705e$15(Podcast_1604924358_4fc27b705e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished(DownloadResult downloadResult) {

		outer.doPlayItem_callback(this.item, downloadResult);
	}

	@Override
	public final void onDownloadStatus(String htmlString, int status) {
		
		// Other statuses are ignored; a later -3 or -1 overwrites the stored HTML.
		if (status == -3 || status == -1)
        	outer.lastBadHtml = htmlString;
	}
}
