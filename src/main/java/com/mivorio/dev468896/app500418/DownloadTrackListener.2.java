/*
 * Forwards download callbacks for one audio item to the podcast screen: a finished download shows
 * that item's track info, and a status callback may record the returned HTML.
 */
package com.mivorio.dev468896.app500418;

final class DownloadTrackListener implements DownloadListener2 {
    final Podcast_1604918133_18ed14bfb6 podcast;
    final AudioItem item;

    DownloadTrackListener(Podcast_1604918133_18ed14bfb6 podcast,
                          AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        podcast.showTrackInfo(item, result);
    }

    @Override
    public final void onDownloadStatus(String html, int code) {
        // Only codes -3 and -1 store the HTML; any other code leaves lastBadHtml as it was.
        if (code == -3 || code == -1) {
            podcast.lastBadHtml = html;
        }
    }
}
