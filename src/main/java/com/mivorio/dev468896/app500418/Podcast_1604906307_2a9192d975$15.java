/*
 * Download callback for one audio item: a finished download goes to the activity's showTrackInfo,
 * and a failure keeps the returned HTML in lastBadHtml only for error codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906307_2a9192d975$15 implements Downloader.DownloadListener2 {
    final Podcast_1604906307_2a9192d975 this$0;
    final AudioItem item;

    Podcast_1604906307_2a9192d975$15(Podcast_1604906307_2a9192d975 activity, AudioItem audioitem) {
        this$0 = activity;
        item = audioitem;
    }

    @Override
    public final void onDownloaded(DownloadResult result) {
        this$0.showTrackInfo(item, result);
    }

    @Override
    public final void onFailed(String html, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this$0.lastBadHtml = html;
        }
    }
}
