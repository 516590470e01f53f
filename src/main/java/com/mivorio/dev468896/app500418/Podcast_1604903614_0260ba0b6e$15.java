/*
 * Download listener tied to one activity and one audio item. It hands the finished result,
 * together with that item, to the activity's handleDownloadResult.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903614_0260ba0b6e$15 implements Downloader.DownloadListener2
{
  
    
    Podcast_1604903614_0260ba0b6e$15(final Podcast_1604903614_0260ba0b6e activity, final AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    
    
    @Override
	public final void onDownloadFinished(final DownloadResult result)
    {
        activity.handleDownloadResult(item, result);
    }

    @Override
    public final void onStatusMessage(final String text, int resource)
    {
        // Only status codes -3 and -1 store the text, and a later message overwrites an earlier
        // one. All other codes are ignored.
        switch (resource)
        {
	        case -3:
	        case -1:
	        	activity.lastErrorHtml = text;
	        	break;
        }
    }

    final Podcast_1604903614_0260ba0b6e activity;
    final AudioItem item;
}
