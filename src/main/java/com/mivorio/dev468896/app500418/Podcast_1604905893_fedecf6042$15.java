/*
 * Forwards the result of a download for one audio item to the activity's handleDownloadResult, and
 * stores the text of any message with code -3 or -1 in the activity's lastBadHtml field.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905893_fedecf6042$15
	implements Downloader.DownloadListener2
{
	
	Podcast_1604905893_fedecf6042$15(Podcast_1604905893_fedecf6042 activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result)
	{
        owner.handleDownloadResult(item, result);
	}

	@Override
	public final void onMessage(String s, int i)
	{
		if(i == -3 || i == -1)
			owner.lastBadHtml = s;
	}

	final Podcast_1604905893_fedecf6042 owner;
	final AudioItem item;
}
