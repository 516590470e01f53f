/*
 * Download listener for one AudioItem. On completion it passes the item and the result to the
 * owner's access$2500; on some error codes it stores the message on the owner.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604904026_080fff7401$15 implements Downloader.DownloadListener2
{
	Podcast_1604904026_080fff7401$15(Podcast_1604904026_080fff7401 podcast_1604904026_080fff7401_, AudioItem audioitem)
	{
		owner = podcast_1604904026_080fff7401_;
		item = audioitem;
	}

	@Override
	public void onDownloadComplete(DownloadResult result)
	{
		Podcast_1604904026_080fff7401.access$2500(owner, item, result);
	}

	@Override
	public void onDownloadError(String message, int errorCode)
	{
		// Only codes -3 and -1 store the message. Any other code changes nothing.
		if (errorCode == -3||
				errorCode == -1)
		{
			owner.errorMessage = message;
			return;
		}
		else
		{
			return;
		}
	}
	
	final AudioItem item;
	final Podcast_1604904026_080fff7401 owner;

}
