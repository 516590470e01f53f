/*
 * Download listener for one audio item; it keeps the text of selected statuses on the activity and
 * hands the finished result, together with the item, back to it.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926000_38381f7c9f$15 implements Downloader.DownloadListener2
{
    final Podcast_1604926000_38381f7c9f this$0;
    final AudioItem val$item;

    @Override
    public final void onDownloadStatus(String s, int i)
    {
        // Only codes -3 and -1 store their text, each overwriting the last; other codes are
        // ignored.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult)
    {
        Podcast_1604926000_38381f7c9f.access$2500(this$0, val$item, downloadresult);
    }

    Podcast_1604926000_38381f7c9f$15(Podcast_1604926000_38381f7c9f activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
