/*
 * Download listener bound to one AudioItem: completion passes outer, the item and the result to
 * outer's access$2500, and some errors store their message on outer.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925334_9132738659$15 implements Downloader.DownloadListener2
{
	final Podcast_1604925334_9132738659 outer;
	final AudioItem item;
	
	Podcast_1604925334_9132738659$15( Podcast_1604925334_9132738659 podcast, final AudioItem item)
	{
		outer=podcast;
		this.item = item;
	}

    @Override public final void onDownloadComplete(DownloadResult result)
    {
        Podcast_1604925334_9132738659.access$2500(outer, item, result);
    }

    @Override public final void onDownloadError(String message, int code)
    {
        // Only codes -3 and -1 record the message; any other code is ignored.
        if (code == -3 || code == -1)
        {
        	outer.downloadErrorMessage = message;
        }
    }
}
