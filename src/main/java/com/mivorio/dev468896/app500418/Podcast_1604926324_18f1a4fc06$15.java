/*
 * Forwards download events for one audio item to the enclosing activity. A finished download goes
 * with its result to access$2500, while a status update stores its text in lastHtml only when the
 * status code is -3 or -1.
 */
package com.mivorio.dev468896.app500418;

/**
 * Listener which is notified of download events for an audio item.
 */
final class Podcast_1604926324_18f1a4fc06$15 implements Downloader.DownloadListener2 {
  final Podcast_1604926324_18f1a4fc06 this$0;
  final AudioItem val$audioItem;

  Podcast_1604926324_18f1a4fc06$15(final Podcast_1604926324_18f1a4fc06 this$0, final AudioItem val$audioItem) {
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onDownloadFinished(final DownloadResult downloadResult) {
    Podcast_1604926324_18f1a4fc06.access$2500(this.this$0, this.val$audioItem, downloadResult);
  }
  
  @Override
  public final void onDownloadStatus(final String lastHtml, final int n) {
    if (n == -3 || n == -1) {
      this.this$0.lastHtml = lastHtml;
    }
  }
}
