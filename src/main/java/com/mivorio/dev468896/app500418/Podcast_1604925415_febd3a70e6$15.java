/*
 * Download listener tied to one activity and audio item: a finished download goes to the
 * activity's access$2500 together with the item.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925415_febd3a70e6$15
  implements Downloader.DownloadListener2
{
  final Podcast_1604925415_febd3a70e6 activity;
  final AudioItem item;

  Podcast_1604925415_febd3a70e6$15(Podcast_1604925415_febd3a70e6 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDownloadFinished(DownloadResult result)
  {
    Podcast_1604925415_febd3a70e6.access$2500(activity, item, result);
  }

  @Override
  public final void onDownloadStatus(String url, int status)
  {
    // Only statuses -3 and -1 record the URL in lastBadHtml; other statuses are ignored.
    if ((status == -3) || (status == -1))
      activity.lastBadHtml = url;
  }
}
