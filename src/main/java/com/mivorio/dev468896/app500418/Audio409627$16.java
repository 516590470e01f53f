/*
 * Download callback bound to one Audio409627 and AudioItem. A completed download forwards the
 * result with both to Audio409627.access$3100. An error only stores its message on the owner.
 */
package com.mivorio.dev468896.app500418;

final class Audio409627$16 implements Downloader.DownloadListener2 {
    final AudioItem item;
    final Audio409627 owner;

    Audio409627$16(Audio409627 audio, AudioItem audioitem)
    {
        owner = audio;
        item = audioitem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadresult)
    {
        Audio409627.access$3100(owner, item, downloadresult);
    }

    @Override
    public final void onDownloadError(String s, int i)
    {
        // Only codes -3 and -1 record the message; other codes leave errorMessage unchanged.
        if (i == -3 || i == -1)
        {
            owner.errorMessage = s;
        }
    }
}
