/*
 * Download listener tied to an owner object and one AudioItem. A finished download is passed to
 * owner.showTrackInfo with that item. A failure only stores the error text, and only for response
 * codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926041_7645d11d31$15 implements Downloader.DownloadListener2 {
    final Podcast_1604926041_7645d11d31 owner;
    final AudioItem item;

    Podcast_1604926041_7645d11d31$15(Podcast_1604926041_7645d11d31 context, AudioItem item) {
        owner = context;
        this.item = item;
    }

    @Override
    public final void onDownloaded(DownloadResult result) {
        owner.showTrackInfo(item, result);
    }

    @Override
    public final void onDownloadFailed(String error, int response) {
        // Other failure codes are ignored and leave lastBadHtml unchanged.
        if (response == -3 || response == -1) {
            owner.lastBadHtml = error;
        }
    }
}
