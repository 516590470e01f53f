/*
 * Download listener bound to one AudioItem. A finished download passes the item and its result to
 * outer.onTrackInfoLoaded, while a status report with code -3 or -1 stores the url in
 * outer.lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905530_b0e71dfbfd_TrackDownloadListener implements
    TrackDownloader.DownloadListener2 {
  final Podcast_1604905530_b0e71dfbfd outer;
  Podcast_1604905530_b0e71dfbfd_TrackDownloadListener(Podcast_1604905530_b0e71dfbfd enclosing,
      final AudioItem item) {
    item_ = item;
    outer = enclosing;
  }

  @Override
  public final void onDownloadComplete(DownloadResult result) {
    outer.onTrackInfoLoaded(item_, result);
  }

  @Override
  public final void onDownloadStatus(String url, int statusCode) {
    // Keep the string for status codes -3 and -1
    if (statusCode == -3 || statusCode == -1) {
      outer.lastBadHtml = url;
    }
  }

  private final AudioItem item_;
}
