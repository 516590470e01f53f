/*
 * Passes the download callbacks for one audio item back to the owning podcast object. A completed
 * download goes, together with the item, to owner.showTrackInfo. Certain errors record the failing
 * stream's URI.
 */
package com.mivorio.dev468896.app500418;

final class PodcastAudioItemListener implements Downloader.DownloadListener2 {
    final Podcast_1604925879_e8eac40671 owner;

    final AudioItem item;

    PodcastAudioItemListener(final Podcast_1604925879_e8eac40671 podcast_1604925879_e8eac40671,
            final AudioItem partOfThis) {
        owner = podcast_1604925879_e8eac40671;
        item = partOfThis;
    }

    @Override
    public final void onDownloadError(final String streamUri, final int errorCode) {
        // Only error codes -3 and -1 keep the stream's URI in owner.lastBadHtml; other codes
        // are ignored.
        if (errorCode == Downloader.ERROR_BAD_HTML
                || errorCode == Downloader.ERROR_NOT_FETCHED) {
            // Each matching error overwrites the field, so only the most recent failing URI is
            // kept.
            owner.lastBadHtml = streamUri;
        }
    }

    @Override
    public final void onDownloadComplete(final DownloadResult downloadResult) {
        owner.showTrackInfo(item, downloadResult);
    }
}
