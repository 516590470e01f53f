/*
 * Hands a finished Downloader result to the activity's showTrackInfo with the item captured at
 * construction, and for status codes -3 or -1 stores the status text in the activity's
 * lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class PlaylistDownloadListener
  implements Downloader.DownloadListener2
{
  final Podcast_1604918372_f60b1344ec activity;
  final AudioItem item;
  
  PlaylistDownloadListener(Podcast_1604918372_f60b1344ec paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResult(DownloadResult result)
  {
    this.activity.showTrackInfo(this.item, result);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this.activity.lastBadHtml = paramString;
    }
  }
}
