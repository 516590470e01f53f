/*
 * Download callback tied to one AudioItem and its Audio409638: a finished download is passed with
 * the item to access$3100, and a redirect stores the new URL only for status -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class Audio409638$16 implements Downloader.DownloadListener2
{
    final AudioItem val$item;
    final Audio409638 this$0;

    @Override
    public final void onDownloaded(DownloadResult result) {
        Audio409638.access$3100(this$0, val$item, result);
    }

    @Override
    public final void onRedirect(String newUrl, int status) {
        if (status == -3 || status == -1) {
            this$0.redirectUrl = newUrl;
        }
    }

    Audio409638$16(Audio409638 audio, AudioItem item)
    {
        this$0 = audio;
        val$item = item;
    }
}
