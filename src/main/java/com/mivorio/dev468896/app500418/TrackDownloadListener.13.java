/*
 * Download callback bound to one AudioItem: a finished download is passed with that item to the
 * outer class's access$2500, and an error only records the returned page.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
    final Podcast_1604918213_a2c4450f1c this$0;
    final AudioItem val$item;

    TrackDownloadListener(Podcast_1604918213_a2c4450f1c podcast_1604918213_a2c4450f1c, AudioItem audioItem) {
        this.this$0 = podcast_1604918213_a2c4450f1c;
        this.val$item = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Podcast_1604918213_a2c4450f1c.access$2500(this.this$0, this.val$item, result);
    }

    /**
     * Only codes -3 and -1 store html in lastBadHtml; any other code leaves it unchanged and has
     * no other effect here.
     */
    @Override
    public final void onDownloadError(String html, int errorCode) {
        // Keep the returned page for error codes -3 and -1
        if (errorCode == -3) {
            this.this$0.lastBadHtml = html;
        } else if (errorCode == -1) {
            this.this$0.lastBadHtml = html;
        }
    }
}
