/*
 * Download callback for one audio item on the podcast screen: a finished download goes to
 * showTrackInfo, while some failure codes keep the failure text.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906024_3d4562de36_DownloadListener
  implements Downloader.DownloadListener2
{
  final Podcast_1604906024_3d4562de36 podcast;
  final AudioItem item;

  Podcast_1604906024_3d4562de36_DownloadListener(Podcast_1604906024_3d4562de36 param, AudioItem paramAudioItem)
  {
    this.podcast = param;
    this.item = paramAudioItem;
  }

  @Override
  public final void onDownloadFailed(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the text in lastBadHtml; other failure codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.podcast.lastBadHtml = paramString;
  }

  @Override
  public final void onDownloaded(DownloadResult paramDownloadResult)
  {
    Podcast_1604906024_3d4562de36.showTrackInfo(this.podcast, this.item, paramDownloadResult);
  }
}
