/*
 * Forwards download callbacks for one AudioItem to the enclosing Podcast_1604925797_bf2138a16a.
 * Results go to access$2500 together with the item, while failures only record their text.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925797_bf2138a16a$15 implements Downloader.DownloadListener2 {
    final Podcast_1604925797_bf2138a16a this$0;
    final AudioItem val$item;

    Podcast_1604925797_bf2138a16a$15(Podcast_1604925797_bf2138a16a podcast_1604925797_bf2138a16a, AudioItem audioitem) {
        this.this$0 = podcast_1604925797_bf2138a16a;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackResult(DownloadResult downloadresult) {
        Podcast_1604925797_bf2138a16a.access$2500(this$0, val$item, downloadresult);
    }

    @Override
    public final void onTrackFailure(String s, int i) {
        // Only failure codes -3 and -1 store the text in lastBadHtml; any other code is ignored.
        if (i == -3 || i == -1) {
            this$0.lastBadHtml = s;
        }
    }
}
