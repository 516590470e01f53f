/*
 * Download callback tied to one Audio409695 and one AudioItem. On completion it passes the result
 * to Audio409695.showTrackInfo. On error codes -3 or -1 it keeps the error text in lastBadHtml and
 * ignores other codes.
 */
package com.mivorio.dev468896.app500418;

final class Audio409695$16
	implements Downloader.DownloadListener2
{
	final Audio409695 this$0;
	final AudioItem val$item;

	Audio409695$16(Audio409695 audio, AudioItem item)
	{
		this$0 = audio;
		val$item = item;
	}

	@Override
	public final void onDownloadComplete(DownloadResult downloadresult)
	{
		Audio409695.showTrackInfo(this$0, val$item, downloadresult);
	}

	@Override
	public final void onDownloadError(String s, int i)
	{
		if (i == -3 || i == -1)
		{
			this$0.lastBadHtml = s;
		}
	}
}
