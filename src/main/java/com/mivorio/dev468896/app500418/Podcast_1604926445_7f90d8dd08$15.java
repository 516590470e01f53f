/*
 * Download callback tied to one outer-activity instance and one AudioItem: a finished download is
 * passed with that item to the outer class's access$2500, and an error with code -3 or -1 stores
 * the error text in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926445_7f90d8dd08$15 implements Downloader.DownloadListener2 {
    final Podcast_1604926445_7f90d8dd08 this$0;
    final AudioItem val$item;

    Podcast_1604926445_7f90d8dd08$15(Podcast_1604926445_7f90d8dd08 p, AudioItem audioitem) {
        this$0 = p;
        val$item = audioitem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadresult) {
        Podcast_1604926445_7f90d8dd08.access$2500(this$0, val$item, downloadresult);
    }

    @Override
    public final void onDownloadError(String s, int i) {
        // Other error codes are ignored, and lastBadHtml keeps its previous value.
        if (i == -3 || i == -1) {
            this$0.lastBadHtml = s;
        }
    }
}
