/*
 * Download listener bound to one owner and one AudioItem: a finished download goes with that item
 * to the owner's access$2500, and a response code of -3 or -1 records the server name in
 * lastBad7Html.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906387_6911bf5c61$15 implements Downloader.DownloadListener2
{
    final Podcast_1604906387_6911bf5c61 owner;

    final AudioItem item;

    Podcast_1604906387_6911bf5c61$15(Podcast_1604906387_6911bf5c61 podcast_1604906387_6911bf5c61, AudioItem audioitem)
    {
        owner = podcast_1604906387_6911bf5c61;
        item = audioitem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result)
    {
        Podcast_1604906387_6911bf5c61.access$2500(owner, item, result);
    }

    @Override
    public final void onResponse(String serverName, int responseCode)
    {
        // Any other code leaves lastBad7Html unchanged, so it holds the last server that answered
        // with one of these two codes.
        if (responseCode == -3 || responseCode == -1)
        {
            owner.lastBad7Html = serverName;
        }
    }
}
