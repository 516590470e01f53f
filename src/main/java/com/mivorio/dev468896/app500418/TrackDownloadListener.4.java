/*
 * Download callback for a single audio item. It forwards a finished result to
 * Audio409639.showTrackInfo and keeps the returned HTML on the owner for error codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {

    final Audio409639 owner;
    final AudioItem item;

    TrackDownloadListener(Audio409639 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        Audio409639.showTrackInfo(owner, item, result);
    }

    @Override
    public final void onError(String html, int responseCode) {
        // Any other response code is dropped without touching the owner.
        if (responseCode == -3 || responseCode == -1) {
            owner.lastBadHtml = html;
        }
    }
}
