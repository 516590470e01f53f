/*
 * Passes the outcome of one download for one audio item back to the activity. A finished result
 * goes to showTrackInfo together with the item. The error path only records the failing stream URI
 * on the activity.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926243_7b29bcefda_StreamInfoHandler
  implements Downloader.DownloadListener2
{
  final Podcast_1604926243_7b29bcefda activity;
  final AudioItem item;
  
  Podcast_1604926243_7b29bcefda_StreamInfoHandler(Podcast_1604926243_7b29bcefda activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onDownloadComplete(DownloadResult result)
  {
    // The item given at construction goes along, so the activity knows which entry the result
    // belongs to.
    activity.showTrackInfo(item, result);
  }
  
  /**
   * Only codes -3 and -1 keep the stream's URI, as lastBadHtml. All other codes are ignored.
   */
  @Override
  public final void onDownloadError(String streamUri, int errorCode)
  {
    if ((errorCode == Downloader.ERROR_BAD_HTML) || (errorCode == Downloader.ERROR_NOT_FETCHED)) {
      activity.lastBadHtml = streamUri;
    }
  }
}
