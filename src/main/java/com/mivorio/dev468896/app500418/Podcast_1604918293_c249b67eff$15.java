/*
 * Listens to one download for a given audio item. Status messages with size -3 or -1 are kept as
 * the player's downloadErrorMessage, and the finished result is passed with the item to
 * showTrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918293_c249b67eff$15 implements Downloader.DownloadListener
{
    final AudioItem item;

    Podcast_1604918293_c249b67eff$15(Podcast_1604918293_c249b67eff player, AudioItem audioItem)
    {
        this$0 = player;
        item = audioItem;
    }

    @Override
    public final void onStatusMessage(String result, int size)
    {
        if (size == -3 || size == -1)
            this$0.downloadErrorMessage = result;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadResult)
    {
        Podcast_1604918293_c249b67eff.showTrackInfo(this$0, item, downloadResult);
    }

    final Podcast_1604918293_c249b67eff this$0;
}
