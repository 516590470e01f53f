/*
 * Download callback for one audio item: a completed download goes with the item to the activity's
 * showTrackInfo, and a failure stores the returned text on the activity for only two codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903905_a91217ab73$15 implements Downloader.DownloadListener2
{
    final Podcast_1604903905_a91217ab73 activity;
    final AudioItem item;

    @Override
    public final void onDownloadComplete(DownloadResult downloadresult)
    {
        activity.showTrackInfo(item, downloadresult);
    }

    @Override
    public final void onDownloadFailed(String s, int i)
    {
        // Keep the returned page for failure codes -3 and -1
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }

    Podcast_1604903905_a91217ab73$15(Podcast_1604903905_a91217ab73 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
