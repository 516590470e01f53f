/*
 * Download callback tied to one activity and audio item: success passes the result to the activity
 * to show track info, and some failures keep their message in the activity.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918253_d348c131a3$15 implements Downloader.DownloadListener2
{
    final Podcast_1604918253_d348c131a3 activity;
    final AudioItem audioItem;

    Podcast_1604918253_d348c131a3$15(Podcast_1604918253_d348c131a3 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadresult)
    {
        activity.showTrackInfo(audioItem, downloadresult);
    }

    @Override
    public final void onDownloadFailed(String s, int i)
    {
        // Only codes -3 and -1 store the message in lastBadHtml; other failure codes are ignored.
        if (i == -3 || i == -1)
        {
            activity.lastBadHtml = s;
        }
    }
}
