/*
 * Download callback tied to one Audio409702 activity and one AudioItem: it passes a finished
 * download on to the activity together with the item, and keeps some error text on the activity.
 */
package com.mivorio.dev468896.app500418;

final class Audio409702$16
	implements Downloader.DownloadListener2
{

	Audio409702$16(Audio409702 audio409702, AudioItem audioitem)
	{
		activity = audio409702;
		item = audioitem;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadresult)
	{
		Audio409702.access$3100(activity, item, downloadresult);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only these error codes keep the returned text
		if (i == -3 || i == -1)
			activity.lastBadHtml = s;
	}

	final Audio409702 activity;
	final AudioItem item;
}
