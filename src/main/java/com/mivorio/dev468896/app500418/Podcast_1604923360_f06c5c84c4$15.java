/*
 * Download listener bound to one AudioItem that hands the finished result, with that item, to the
 * outer Podcast_1604923360_f06c5c84c4 object, and stores the status message only for two status
 * codes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923360_f06c5c84c4$15 implements Downloader.DownloadListener2 {
    
    final Podcast_1604923360_f06c5c84c4 this$0;
    
    final AudioItem val$item;
    
    Podcast_1604923360_f06c5c84c4$15(Podcast_1604923360_f06c5c84c4 podcast_1604923360_f06c5c84c4, AudioItem audioItem) {
        this.this$0 = podcast_1604923360_f06c5c84c4;
        this.val$item = audioItem;
    }
    
    @Override
    public final void onComplete(DownloadResult downloadResult) {
        Podcast_1604923360_f06c5c84c4.access$2500(this.this$0, this.val$item, downloadResult);
    }
    
    @Override
    public final void onStatus(String str, int i) {
        // Keep the message only for these two error codes
        if (i == -3 || i == -1) {
            // Other codes leave downloadErrorMessage unchanged, so an earlier message stays.
            this.this$0.downloadErrorMessage = str;
        }
    }
}
