/*
 * Download callback for one audio item. A finished download is handed with that item to the
 * enclosing podcast through its accessor, and error codes -3 and -1 store the error text in
 * lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905651_0c50421e08$15
  implements Downloader.DownloadListener2
{
  final Podcast_1604905651_0c50421e08 podcast;
  final AudioItem item;
  
  Podcast_1604905651_0c50421e08$15(Podcast_1604905651_0c50421e08 paramPodcast_1604905651_0c50421e08, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast_1604905651_0c50421e08;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onDownloadError(String paramString, int paramInt)
  {
    // Any other error code is ignored and leaves lastBadHtml as it was.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.podcast.lastBadHtml = paramString;
    }
  }
  
  @Override
  public final void onDownloadFinished(DownloadResult paramDownloadResult)
  {
    Podcast_1604905651_0c50421e08.access$2500(this.podcast, this.item, paramDownloadResult);
  }
}
