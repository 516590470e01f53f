/*
 * Download listener tied to one activity and one audio item. A finished download goes to the
 * activity's post-processing for that item, and a status report with code -3 or -1 keeps its
 * message text in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final

class Podcast_1604925838_3be7fb71d5$15 implements Downloader.DownloadListener2
{







    Podcast_1604925838_3be7fb71d5$15(Podcast_1604925838_3be7fb71d5 podcast_1604925838_3be7fb71d5, AudioItem audioitem)
    {
        super();
        activity = podcast_1604925838_3be7fb71d5;
        item = audioitem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadresult)
    {
        activity.performDownloadPostProcessing_ButSlow(item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i)
    {
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }

    final Podcast_1604925838_3be7fb71d5 activity;
    final AudioItem item;
}
