/*
 * Receives the result of a download started for one AudioItem on behalf of the outer
 * Podcast_1604903742_3e43aa5ba3 screen. On success it passes the item and the result to
 * showTrackInfo. On failure it keeps the message string in lastBadHtml only for codes -3 and -1,
 * and ignores every other code.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903742_3e43aa5ba3$15 implements Downloader.DownloadListener2 {
    final Podcast_1604903742_3e43aa5ba3 this$0;
    final AudioItem val$item;
    
    Podcast_1604903742_3e43aa5ba3$15(
            final Podcast_1604903742_3e43aa5ba3 this$0,
            final AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onDownloaded(final DownloadResult DownloadResult) {
        this.this$0.showTrackInfo(this.val$item, DownloadResult);
    }
    
    @Override
    public final void onDownloadFailed(final String s, final int n) {
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = s;
        }
    }
}
