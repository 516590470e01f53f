/*
 * Download callback bound to one AudioItem: it hands the finished result to the outer object and
 * records the status text for two status codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906186_809591c783$15
implements Downloader.DownloadListener2
{
    final Podcast_1604906186_809591c783 this$0;
    final AudioItem val$item;

    Podcast_1604906186_809591c783$15(Podcast_1604906186_809591c783 paramPodcast_1604906186_809591c783, AudioItem paramAudioItem)
    {
        this$0 = paramPodcast_1604906186_809591c783;
        val$item = paramAudioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult paramDownloadResult)
    {
        // Passes the same captured item along, so the result is matched to the item that started
        // this download.
        Podcast_1604906186_809591c783.access$2500(this$0, val$item, paramDownloadResult);
    }

    @Override
    public final void onDownloadStatus(String paramString, int paramInt)
    {
        // Only codes -3 and -1 store the text, and each later match overwrites the earlier value.
        // All other codes are ignored.
        if ((paramInt == -3) || (paramInt == -1)) {
            this$0.lastBadHtml = paramString;
        }
    }
}
