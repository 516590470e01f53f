/*
 * Listens for a track download for an Audio409706 instance. A loaded result goes, with the
 * AudioItem captured at construction, to Audio409706.access$3100.
 */
package com.mivorio.dev468896.app500418;

final class Audio409706$16
    implements Downloader.DownloadListener2
{

    @Override
    public final void onTrackLoaded(DownloadResult result)
    {
        Audio409706.access$3100(outer, item, result);
    }

    @Override
    public final void onTrackLoadError(String badHtml, int httpStatus)
    {
        // Only these two codes record the returned HTML in lastBadHtml. Any other error leaves it
        // unchanged.
        if (httpStatus == -3 || httpStatus == -1)
        {
            outer.lastBadHtml = badHtml;
        }
    }

    final Audio409706 outer;
    final AudioItem item;

    Audio409706$16(Audio409706 audio, AudioItem audioitem)
    {
        outer = audio;
        item = audioitem;
    }
}
