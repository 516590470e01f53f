/*
 * Listens for the download of one captured track. A completed download is forwarded with that
 * track to the outer instance through access$2500. A failure with code -3 or -1 stores its message
 * string in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923692_929d30aa7b$15 implements Downloader.DownloadListener2 {
  final Podcast_1604923692_929d30aa7b this$0;
  final AudioItem val$track;

  Podcast_1604923692_929d30aa7b$15(Podcast_1604923692_929d30aa7b paramPodcast_1604923692_929d30aa7b, AudioItem paramAudioItem) {
    this.this$0 = paramPodcast_1604923692_929d30aa7b;
    this.val$track = paramAudioItem;
  }

  @Override
  public final void onDownloadComplete(DownloadResult paramDownloadResult) {
    Podcast_1604923692_929d30aa7b.access$2500(this.this$0, this.val$track, paramDownloadResult);
  }

  @Override
  public final void onDownloadFailed(String paramString, int paramInt) {
    // Other failure codes leave lastBadHtml unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.lastBadHtml = paramString;
  }
}
