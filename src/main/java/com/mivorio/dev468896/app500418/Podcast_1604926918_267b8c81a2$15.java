/*
 * Download listener tied to one activity and one AudioItem: on completion it passes the item and
 * result to access$2500, and on error it only records the message.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926918_267b8c81a2$15 implements Downloader.DownloadListener2
{
    @Override
    public final void onComplete(final DownloadResult result)
    {
        Podcast_1604926918_267b8c81a2.access$2500(this.this$0, this.val$item, result);
    }

    @Override
    public final void onError(final String s, final int result)
    {
        // Only codes -3 and -1 store the message in downloadErrorMessage; other codes are ignored.
        if(result == -3 || result == -1)
            this.this$0.downloadErrorMessage = s;
    }
    final AudioItem val$item;
    final Podcast_1604926918_267b8c81a2 this$0;

    Podcast_1604926918_267b8c81a2$15(final Podcast_1604926918_267b8c81a2 activity, final AudioItem item)
    {
        this.this$0 = activity;
        this.val$item = item;
    }
}
