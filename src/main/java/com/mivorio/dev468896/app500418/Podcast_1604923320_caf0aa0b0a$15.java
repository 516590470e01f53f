/*
 * Binds a download listener to one audio item and its activity: a finished download is passed with
 * that item to the activity's access$2500, and failures with code -3 or -1 store the returned
 * error page.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923320_caf0aa0b0a$15  implements Downloader.DownloadListener2
	{
	final Podcast_1604923320_caf0aa0b0a outer;
	final AudioItem item;
	Podcast_1604923320_caf0aa0b0a$15(Podcast_1604923320_caf0aa0b0a activity, AudioItem audioItem)
	{
	outer = activity;
	item = audioItem;
	
	}


    @Override
	public final void onDownloadComplete(DownloadResult result)
		{
		Podcast_1604923320_caf0aa0b0a.access$2500(outer, item, result);
		}
	
    @Override
	public final void onDownloadFailed(String errorPageAsString, int resultCode)
		{
		// Any other failure code is ignored here.
		if (resultCode == -3 || resultCode == -1)
			outer.lastBadHtml = errorPageAsString;
		}
	}
