/*
 * Downloader callback tied to one activity and one audio item: it passes the finished download
 * result to the activity and keeps the text of two status codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924016_d8a9c6c2c9$15 implements Downloader.DownloadListener2
{

    @Override
    public final void onDownloaded(DownloadResult downloadresult)
    {
        Podcast_1604924016_d8a9c6c2c9.access$2500(activity, item, downloadresult);
    }

    @Override
    public final void onStatus(String text, int code)
    {
        // Any other code leaves lastBadHtml as it was.
        if(code == -3 || code == -1)
            activity.lastBadHtml = text;
    }

    Podcast_1604924016_d8a9c6c2c9$15(Podcast_1604924016_d8a9c6c2c9 podcastActivity, AudioItem audioitem)
    {
        activity = podcastActivity;
        item = audioitem;
    }

    final Podcast_1604924016_d8a9c6c2c9 activity;
    final AudioItem item;
}
