/*
 * Download callback tied to an owning screen and one audio item. A finished download is handed to
 * owner.showTrackInfo with that item. For error codes -3 and -1 the returned HTML is kept in
 * owner.lastBadHtml, and every other code is ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924844_949f151757$15

	implements Downloader.DownloadListener2
{
	final Podcast_1604924844_949f151757 owner;
	final AudioItem item;

	Podcast_1604924844_949f151757$15(Podcast_1604924844_949f151757 owner, AudioItem item)
	{		
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onDownloadComplete(DownloadResult result)
	{
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onDownloadError(String html, int errorCode)
	{
		switch(errorCode)
		{
		case -3: 
		case -1: 
			owner.lastBadHtml = html;
			break;

		default:
			break;
		}
	}
}
