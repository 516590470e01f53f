/*
 * A download listener bound to one track. Results go to the outer class's access$2500 together
 * with that track, and status messages with code -3 or -1 are stored in the outer lastBadHtml
 * field.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926081_03bd546cb9$15
    implements Downloader.DownloadListener2
{

    final Podcast_1604926081_03bd546cb9 this$0;
    final AudioItem val$track;

    Podcast_1604926081_03bd546cb9$15(Podcast_1604926081_03bd546cb9 podcast_1604926081_03bd546cb9, AudioItem audioitem)
    {
        this$0 = podcast_1604926081_03bd546cb9;
        val$track = audioitem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        Podcast_1604926081_03bd546cb9.access$2500(this$0, val$track, downloadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // All other codes are ignored. Each matching message overwrites the previous one, so only
        // the latest is kept.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }
}
