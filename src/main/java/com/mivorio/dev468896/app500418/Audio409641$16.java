package com.mivorio.dev468896.app500418;

/**
 * Download callbacks for one item; a successful result is handed to the outer activity.
 */
final class Audio409641$16
implements Downloader.DownloadListener2
{
    final Audio409641 outer;
    final AudioItem val$item;

    Audio409641$16(Audio409641 audio409641, AudioItem audioitem)
    {
        outer = audio409641;
        val$item = audioitem;
    }

    @Override
    public final void onLoadResult(DownloadResult downloadresult)
    {
        Audio409641.access$3100(outer, val$item, downloadresult);
    }

    @Override
    public final void onLoadError(String message, int errorCode)
    {
        // Only error codes -3 and -1 keep the message as lastBadHtml; all other errors are
        // ignored.
        if(errorCode == -3 || errorCode == -1)
        {
            outer.lastBadHtml = message;
            return;
        } else
        {
            return;
        }
    }
}
