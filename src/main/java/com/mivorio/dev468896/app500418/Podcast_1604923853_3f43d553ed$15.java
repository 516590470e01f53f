/*
 * Download listener tied to one audio item: a ready result is passed with the outer instance and
 * that item to access$2500, while an error never reaches it and other codes leave the earlier
 * lastBadHtml untouched.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923853_3f43d553ed$15 implements Downloader.DownloadListener2 {
    final Podcast_1604923853_3f43d553ed this$0;
    final AudioItem val$item;

    Podcast_1604923853_3f43d553ed$15(Podcast_1604923853_3f43d553ed outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void onPlaylistError(String html, int errorCode) {
        // keep the response text only for error codes -3 and -1
        if (errorCode == -3 || errorCode == -1)
            this$0.lastBadHtml = html;
    }

    @Override
    public final void onPlaylistReady(DownloadResult result) {
        Podcast_1604923853_3f43d553ed.access$2500(this$0, val$item, result);
    }
}
