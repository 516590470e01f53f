/*
 * Download listener tied to one activity and audio item: it passes the finished result to
 * handleDownloadResult and keeps status text only for codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926877_1870806578$15 implements Downloader.DownloadListener2
{
    final Podcast_1604926877_1870806578 this$0;
    final AudioItem val$audioItem;

    Podcast_1604926877_1870806578$15(Podcast_1604926877_1870806578 activity, AudioItem audioItem)
    {
        super();
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result)
    {
        this.this$0.handleDownloadResult(this.val$audioItem, result);
    }

    @Override
    public final void onDownloadStatus(String text, int code)
    {
        // Any other code is ignored, leaving the text stored last.
        if ((code == -3) || (code == -1))
            this.this$0.downloadStatusText = text;
    }
}
