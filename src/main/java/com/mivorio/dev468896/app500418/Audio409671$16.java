/*
 * Forwards the download callbacks for one AudioItem to its Audio409671 owner: the finished result
 * goes to access$3100 together with the item, and some status messages are kept as the owner's
 * download error text.
 */
package com.mivorio.dev468896.app500418;

final class Audio409671$16
 implements Downloader.DownloadListener2
{
    final Audio409671 owner;
    final  AudioItem item;
    
    Audio409671$16(Audio409671 audio409671, AudioItem audioitem)
    {
        owner = audio409671;
        item = audioitem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult)
    {
        Audio409671.access$3100(owner, item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i)
    {
        // Only status codes -3 and -1 record the message; any other code leaves the previous
        // message in place.
        if (i == -3 || i == -1)
            owner.downloadErrorMessage = s;
    }
}
