/*
 * Download callback for one audio item: a completed download goes to the podcast screen's static
 * showTrackInfo with that item, and error content is kept only for codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924803_151bb02522$15 implements Downloader.ResultListener {
    final Podcast_1604924803_151bb02522 podcast;
    final AudioItem item;

    Podcast_1604924803_151bb02522$15(Podcast_1604924803_151bb02522 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        Podcast_1604924803_151bb02522.showTrackInfo(this.podcast, this.item, result);
    }

    @Override
    public final void onDownloadError(String content, int code) {
        // Any other error code is ignored, leaving lastBadHtml unchanged.
        if(code == -3 || code == -1) {
            this.podcast.lastBadHtml = content;
        }
    }
}
