package com.mivorio.dev468896.app500418;

/**
 * Download callback bound to one AudioItem of the podcast screen.
 */
final class Podcast_1604924763_2ca7a7accf$15 implements Downloader.DownloadListener2 {
    final Podcast_1604924763_2ca7a7accf this$0;
    final AudioItem val$item;

    Podcast_1604924763_2ca7a7accf$15(Podcast_1604924763_2ca7a7accf podcast, AudioItem audioItem) {
        this.this$0 = podcast;
        this.val$item = audioItem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadResult) {
        Podcast_1604924763_2ca7a7accf.access$2500(this.this$0, this.val$item, downloadResult);
    }

    @Override
    public final void onDownloadError(String url, int responseCode) {
        // Only codes -3 and -1 record the URL in lastBadHtml. Every other error code is ignored
        // here.
        if (responseCode == -3 || responseCode == -1) {
            this.this$0.lastBadHtml = url;
        }
    }
}
