package com.mivorio.dev468896.app500418;

final class TrackLoadListener implements Downloader.DownloadListener2
{
    final AudioItem item;
    final Podcast podcast;
    
    TrackLoadListener(final Podcast podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onDownloaded(final DownloadResult downloadResult) {
        this.podcast.prepareTrackInfo(this.item, downloadResult);
    }
    
    @Override
    public final void onResponse(final String response, final int code) {
        // Only codes -3 and -1 keep the response text in lastBadHtml; every other code is ignored.
        if (code == -3 || code == -1) {
            this.podcast.lastBadHtml = response;
        }
    }
}
