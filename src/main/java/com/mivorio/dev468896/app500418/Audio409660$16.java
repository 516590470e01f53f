/*
 * Forwards a download result for one captured AudioItem to Audio409660. When a status update
 * arrives with code -3 or -1, it records the reported URL in lastUrl.
 */
package com.mivorio.dev468896.app500418;

final class Audio409660$16 implements Downloader.DownloadListener2 {
    final Audio409660 this$0;
    final AudioItem val$item;

    Audio409660$16(Audio409660 audio409660, AudioItem audioitem) {
        super();
        this$0 = audio409660;
        val$item = audioitem;
    }

    @Override
    public final void onDownloadResult(DownloadResult downloadresult) {
        Audio409660.access$3100(this$0, val$item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i) {
        if (i == -3 || i == -1) {
            this$0.lastUrl = s;
        }
    }
}
