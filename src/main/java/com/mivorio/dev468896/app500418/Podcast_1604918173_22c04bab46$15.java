/*
 * Download listener tied to one podcast screen and one audio item: a finished download's result
 * goes, with that item, to the podcast's access$2500 handler.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918173_22c04bab46$15 implements Downloader.DownloadListener2 {
    final Podcast_1604918173_22c04bab46 podcast;
    final AudioItem item;
    
    Podcast_1604918173_22c04bab46$15(Podcast_1604918173_22c04bab46 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Podcast_1604918173_22c04bab46.access$2500(podcast, item, result);
    }

    @Override
    public final void onDownloadStatus(String bytesCompleted, int percent) {
        // Only the percent codes -3 and -1 copy the given text into downloadStatusText; any other
        // value leaves the status text unchanged.
        if (percent == -3 || percent == -1) {
            podcast.downloadStatusText = bytesCompleted;
        }
    }
}
