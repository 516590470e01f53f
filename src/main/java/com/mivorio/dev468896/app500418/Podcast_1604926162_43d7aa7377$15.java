/*
 * Download listener tied to one activity and one audio item. It passes each result to the
 * activity's access$2500 together with that item, stores the returned html in lastBadHtml for
 * error codes -3 and -1, and ignores other codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926162_43d7aa7377$15 implements Downloader.DownloadListener2
{
	final AudioItem val$a;
	final Podcast_1604926162_43d7aa7377 owner;

	Podcast_1604926162_43d7aa7377$15(Podcast_1604926162_43d7aa7377 activity, AudioItem item)
	{
		this.owner = activity;
		this.val$a = item;
	}

	@Override
	public final void onResult(DownloadResult result)
	{
		Podcast_1604926162_43d7aa7377.access$2500(this.owner, this.val$a, result);
	}

	@Override
	public final void onError(String html, int error)
	{
		if (error == -3)
			this.owner.lastBadHtml = html;
		if (error == -1)
			this.owner.lastBadHtml = html;
	}
}
