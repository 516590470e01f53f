/*
 * Download callback for one audio item. A finished download is passed, together with its item, to
 * the activity's onTrackInfoLoaded. A message's raw HTML is kept on the activity only for response
 * codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements DownloadListener2
{
  final Podcast_1604924642_020238251e activity;
  final AudioItem item;
  
  TrackDownloadListener(final Podcast_1604924642_020238251e activity, final AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDownloadComplete(final DownloadResult result)
  {
    activity.onTrackInfoLoaded(item, result);
  }

  @Override
  public final void onDownloadMessage(final String rawHtml, final int responseCode)
  {
    if (responseCode == -3 || responseCode == -1)
      activity.lastBadHtml = rawHtml;
  }
}
