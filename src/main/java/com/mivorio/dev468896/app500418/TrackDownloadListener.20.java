/*
 * Hands a finished download of the item to the owner along with its result. On error code -3 or -1
 * it keeps the received text in owner.lastBadHtml and ignores any other error code.
 */
package com.mivorio.dev468896.app500418;

// Download listener which can be passed to a Downloader instance.
final class TrackDownloadListener implements Downloader.DownloadListener2 {
    TrackDownloadListener(Podcast_1604926405_7ac87c934f _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        Podcast_1604926405_7ac87c934f.access$2500(owner, item, result);
    }

    @Override
    public final void onDownloadError(String received, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = received;
        }
    }

    final Podcast_1604926405_7ac87c934f owner;
    final AudioItem item;
}
