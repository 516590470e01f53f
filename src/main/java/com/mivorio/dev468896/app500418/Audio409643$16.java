/*
 * Download listener tied to one Audio409643 screen and one AudioItem: a finished download goes to
 * showTrackInfo with that item.
 */
package com.mivorio.dev468896.app500418;

final class Audio409643$16
    implements Downloader.DownloadListener2
{

    final Audio409643 this$0;
    final AudioItem item;

    @Override
    public final void onDownloadComplete(DownloadResult downloadresult)
    {
        this$0.showTrackInfo(item, downloadresult);
    }

    @Override
    public final void onDownloadError(String s, int i)
    {
        // Only error codes -3 and -1 keep their message in lastBadHtml; other codes are ignored.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }

    }

    Audio409643$16(Audio409643 audio409643, AudioItem audioitem)
    {
        this$0 = audio409643;
        item = audioitem;
    }
}
