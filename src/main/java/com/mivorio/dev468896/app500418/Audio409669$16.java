package com.mivorio.dev468896.app500418;

final class Audio409669$16
    implements Downloader.DownloadListener2
{

    final Audio409669 this$0;
    final AudioItem val$item;

    Audio409669$16(Audio409669 audio409669, AudioItem item)
    {
        this$0 = audio409669;
        val$item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult)
    {
        // Passes the item captured when the download started, along with the result.
        Audio409669.access$3100(this$0, val$item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i)
    {
        // keep the message for the error status codes
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }
}
