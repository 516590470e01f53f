/*
 * Download callback for one audio item: on success it hands the result to the activity to show the
 * track info, and on failure it may record the reason on the activity.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926365_39bfd5edbd$15 implements Downloader.DownloadListener2 {
    final  Podcast_1604926365_39bfd5edbd podcast;
    final  AudioItem item;

    Podcast_1604926365_39bfd5edbd$15(
             Podcast_1604926365_39bfd5edbd podcast,
             AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadResult) {
        // Passes both the item and the result, so the activity shows info for the item that
        // started this download.
        podcast.showTrackInfo(item, downloadResult);
    }

    @Override
    public final void onDownloadFailed(String reason, int status) {
        // only these two failure codes keep the reason
        if(status == -3 || status == -1) {
             // Any other failure code is dropped, and lastBadHtml keeps its earlier value.
             podcast.lastBadHtml = reason;
        }
    }
}
