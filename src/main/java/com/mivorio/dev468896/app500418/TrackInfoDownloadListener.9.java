/*
 * Receives download callbacks for one audio item for a podcast screen. A final result goes, with
 * the item, to a static helper on that screen, and a status of -3 or -1 keeps the response body in
 * the screen's lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
    final Podcast_1604918333_e361ffa76a podcast;
    final AudioItem audioItem;

    TrackInfoDownloadListener(Podcast_1604918333_e361ffa76a podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(final DownloadResult downloadResult) {
        Podcast_1604918333_e361ffa76a.access$2500(this.podcast, this.audioItem, downloadResult);
    }

    @Override
    public final void onStatus(final String bodyHtml, final int statusCode) {
        // Other status codes are ignored and leave lastBadHtml as it was.
        if (statusCode == -3 || statusCode == -1) {
            this.podcast.lastBadHtml = bodyHtml;
        }
    }
}
