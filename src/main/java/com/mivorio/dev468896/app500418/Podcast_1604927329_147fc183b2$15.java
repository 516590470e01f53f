/*
 * Forwards one item's download outcome to its owning Podcast_1604927329_147fc183b2: a finished
 * download goes to access$2500 together with the item, and an error with code -3 or -1 stores its
 * message in lastStatusHtml.
 */
package com.mivorio.dev468896.app500418;

// Listener for individual item downloads.
final class Podcast_1604927329_147fc183b2$15 implements Downloader.DownloadListener2
{
	final Podcast_1604927329_147fc183b2 this$0;
	final AudioItem val$item;

	Podcast_1604927329_147fc183b2$15(Podcast_1604927329_147fc183b2 podcast_1604927329_147fc183b2, AudioItem audioitem)
	{
		this$0 = podcast_1604927329_147fc183b2;
		val$item = audioitem;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadresult)
	{
		Podcast_1604927329_147fc183b2.access$2500(this$0, val$item, downloadresult);
	}

	@Override
	public final void onDownloadError(String s, int i)
	{
		// Errors with any other code are dropped with no effect.
		if (i == -3 || i == -1)
			this$0.lastStatusHtml = s;
	}
}
