/*
 * Download callback tied to one AudioItem: on success it passes the result and that item to the
 * podcast's setTrackInfo; on failure it keeps the failing URL in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905692_0308f97cf2$15 implements Downloader.DownloadListener2 {
    final Podcast_1604905692_0308f97cf2 podcast;
    final AudioItem val$audioItem;

    Podcast_1604905692_0308f97cf2$15(Podcast_1604905692_0308f97cf2 podcast_1604905692_0308f97cf2, AudioItem audioItem) {
        podcast = podcast_1604905692_0308f97cf2;
        val$audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadResult) {
        podcast.setTrackInfo(this.val$audioItem, downloadResult);
    }

    @Override
    public final void onFailed(String badUrl, int errorCode) {
        // Only error codes -3 and -1 record the URL; any other failure code is ignored.
        if (errorCode == -3 || errorCode == -1) {
            podcast.lastBadHtml = badUrl;
        }
    }
}
