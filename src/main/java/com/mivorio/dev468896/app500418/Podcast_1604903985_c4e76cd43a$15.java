/*
 * Download listener bound to one AudioItem: on completion it hands that item and the result to the
 * outer instance, and on status updates it keeps the message for two specific codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903985_c4e76cd43a$15 implements Downloader.DownloadListener2 {

    final Podcast_1604903985_c4e76cd43a this$0;
    final AudioItem val$item;

    Podcast_1604903985_c4e76cd43a$15(Podcast_1604903985_c4e76cd43a podcast_1604903985_c4e76cd43a, AudioItem audioItem) {
        this.this$0 = podcast_1604903985_c4e76cd43a;
        this.val$item = audioItem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadResult) {
        // The item captured at construction tells the outer instance which download this result
        // belongs to.
        Podcast_1604903985_c4e76cd43a.access$2500(this.this$0, this.val$item, downloadResult);
    }

    @Override
    public final void onDownloadStatus(String str, int i) {
        // only the codes -3 and -1 keep their message
        if (i == -3 || i == -1) {
            // Each matching update overwrites the outer instance's last error, and other codes
            // leave it unchanged.
            this.this$0.lastDownloadError = str;
        }
    }
}
