/*
 * Forwards download outcomes for one audio item to the activity: a finished result goes to
 * showTrackInfo with that item, and a status with code -3 or -1 stores its error text in
 * lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925675_8699241ab1$15 implements Downloader.DownloadListener2 {
    final Podcast_1604925675_8699241ab1 podcast;
    final AudioItem item;

    Podcast_1604925675_8699241ab1$15(Podcast_1604925675_8699241ab1 activity, AudioItem item) {
        podcast = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Podcast_1604925675_8699241ab1.showTrackInfo(podcast, item, result);
    }

    @Override
    public final void onDownloadStatus(String error, int errorCode) {
        if(errorCode == -3 || errorCode == -1)
            podcast.lastBadHtml = error;
    }
}
