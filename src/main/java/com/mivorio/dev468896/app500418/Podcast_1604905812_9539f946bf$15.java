/*
 * Download callback for one AudioItem: a completed download goes to the activity's
 * handleDownloadResult, and an error code of -3 or -1 saves the reported HTML on the activity; any
 * other code is ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905812_9539f946bf$15 implements Downloader.DownloadListener2
{
    final Podcast_1604905812_9539f946bf activity;
    final AudioItem item;
    
    Podcast_1604905812_9539f946bf$15(final Podcast_1604905812_9539f946bf activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onComplete(final DownloadResult downloadResult) {
        Podcast_1604905812_9539f946bf.handleDownloadResult(this.activity, this.item, downloadResult);
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int code) {
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = lastBadHtml;
        }
    }
}
