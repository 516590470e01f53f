/*
 * Download callback that hands a finished result for its AudioItem to access$2500 on the activity,
 * and keeps the returned HTML in lastBadHtml only for error codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923813_ac7124366c$15
implements Downloader.DownloadListener
{

	Podcast_1604923813_ac7124366c$15(Podcast_1604923813_ac7124366c this$0, AudioItem item)
	{
		activity=this$0;
		this.item = item;
	}

	@Override
	public final void onResult(DownloadResult result)
	{
		Podcast_1604923813_ac7124366c.access$2500(activity, item, result);
	}

	@Override
	public final void onError(String html, int error)
	{
		if (error == -3 || error == -1)
			activity.lastBadHtml = html;
	}

	final Podcast_1604923813_ac7124366c activity;
	final AudioItem item;
}
