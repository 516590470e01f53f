/*
 * Download callback bound to one outer activity and one AudioItem. Errors with response code -3 or
 * -1 store their message in outer.lastBadHtml and other errors are dropped, while a finished
 * download goes with the item to access$2500.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905852_721b8ab411$15
    implements Downloader.Listener
{

    final Podcast_1604905852_721b8ab411 outer;
    final AudioItem item;

    @Override
    public final void onDownloadError(String errMsg, int respCode)
    {
        if(respCode == -3 || respCode == -1)
            outer.lastBadHtml = errMsg;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result)
    {
        Podcast_1604905852_721b8ab411.access$2500(outer, item, result);
    }

    Podcast_1604905852_721b8ab411$15(Podcast_1604905852_721b8ab411 podcast_1604905852_721b8ab411, AudioItem audioitem)
    {
        outer = podcast_1604905852_721b8ab411;
        item = audioitem;
    }
}
