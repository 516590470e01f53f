/*
 * Download callback bound to one podcast screen and one audio item. On completion it passes the
 * item and the result to the outer class's access$2500. A status report with code -3 or -1 stores
 * its string in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924277_bf6e28895c$15 implements Downloader.DownloadListener2 {
    final Podcast_1604924277_bf6e28895c this$0;
    final AudioItem val$item;

    Podcast_1604924277_bf6e28895c$15(Podcast_1604924277_bf6e28895c podcast, AudioItem audioitem)
    {
        this$0 = podcast;
        val$item = audioitem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadResult)
    {
        Podcast_1604924277_bf6e28895c.access$2500(this$0, val$item, downloadResult);
    }

    @Override
    public final void onDownloadStatus(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }
}
