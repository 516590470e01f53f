/*
 * Forwards a finished download to the owner together with the item it belongs to, and copies
 * progress messages into the owner's status text.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
    final Podcast_1604926121_21be228623 owner;

    final AudioItem item;

    TrackDownloadListener(Podcast_1604926121_21be228623 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        // The stored item tells the owner which track finished.
        owner.onTrackDownloaded(this.item, result);
    }

    @Override
    public final void onDownloadStatus(String message, int event) {
        // only these event codes update the status message
        if (event == -3 || event == -1) {
            owner.downloadStatusMessage = message;
        }
    }
}
