/*
 * Receives the outcome of a download started for one audio item: a finished download is passed
 * with the item to the owner's showTrackInfo, and an error with code -3 or -1 records the filename
 * on the owner, while other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926714_d66cf3dd56$15 implements Downloader.DownloadListener2 {
    final /* synthetic */ Podcast_1604926714_d66cf3dd56 owner;

    final /* synthetic */ AudioItem item;

    Podcast_1604926714_d66cf3dd56$15(Podcast_1604926714_d66cf3dd56 outer, AudioItem audioItem) {
        this.owner = outer;
        this.item = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult info) {
        Podcast_1604926714_d66cf3dd56.showTrackInfo(owner, item, info);
    }

    @Override
    public final void onDownloadError(String filename, int errorCode) {
        // Only these two codes store the filename in lastBadHtml; any other error code leaves it
        // as it was.
        if (errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = filename;
        }
    }
}
