/*
 * Forwards a finished download for one audio item to the owning screen's onTrackInfoDownloaded,
 * and records the filename as lastBadHtml when a status update reports -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906267_a884ace02f$15 implements Downloader.DownloadListener {
    final Podcast_1604906267_a884ace02f outer;
    final AudioItem val$item;

    Podcast_1604906267_a884ace02f$15(Podcast_1604906267_a884ace02f outer, AudioItem audioItem) {
        this.outer = outer;
        this.val$item = audioItem;
    }

    @Override // com.mivorio.dev468896.app500418.Downloader.DownloadListener
    public final void onDownloadComplete(DownloadResult dr) {
        outer.onTrackInfoDownloaded(this.val$item, dr);
    }

    @Override // com.mivorio.dev468896.app500418.Downloader.DownloadListener
    public final void onDownloadStatus(String filename, int bytesDownloaded) {
        // Any other status value leaves lastBadHtml unchanged.
        if (bytesDownloaded == -3 || bytesDownloaded == -1) {
            outer.lastBadHtml = filename;
        }
    }
}
