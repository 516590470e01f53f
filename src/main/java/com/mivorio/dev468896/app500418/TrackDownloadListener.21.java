/*
 * A download listener tied to one Podcast and AudioItem. It passes the finished result to
 * showTrackInfo and records the file name in lastBadHtml when the status is -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.Listener {
    final Podcast		       podcast;
    final AudioItem            item;

    TrackDownloadListener(Podcast pPodcast, AudioItem pItem) {
        podcast = pPodcast;
        item = pItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult pResult) {
        podcast.showTrackInfo(item, pResult);
    }

    
    @Override
    public final void onDownloadStatus(String pFileName, int pStatus) {
        // All other status values are ignored.
        if (pStatus == -3 || pStatus == -1) {
            podcast.lastBadHtml = pFileName;
        }
    }
}
