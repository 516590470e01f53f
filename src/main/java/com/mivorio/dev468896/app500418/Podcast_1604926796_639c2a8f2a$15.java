/*
 * Listens for the download of one AudioItem for a Podcast_1604926796_639c2a8f2a and passes a
 * successful result, together with that item, to access$2500.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926796_639c2a8f2a$15
    implements Downloader.DownloadListener2
{

    final Podcast_1604926796_639c2a8f2a this$0;
    final AudioItem val$item;

    Podcast_1604926796_639c2a8f2a$15(Podcast_1604926796_639c2a8f2a podcast, AudioItem item)
    {
        this$0 = podcast;
        val$item = item;
    }

    @Override
    public final void onDownloaded(DownloadResult result)
    {
        Podcast_1604926796_639c2a8f2a.access$2500(this$0, val$item, result);
    }

    @Override
    public final void onDownloadError(String badHtml, int statusCode)
    {
        // Only codes -1 and -3 keep the error body in lastBadHtml; any other code is dropped
        // without effect.
        switch (statusCode)
        {
        default:
            return;

        case -1: 
        case -3: 
            this$0.lastBadHtml = badHtml;
            return;
        }
    }
}
