/*
 * Passes one track's download result to the outer screen's trackDownloaded, and records raw
 * response content for some status codes.
 */
package com.mivorio.dev468896.app500418;

import com.mivorio.dev468896.app500418.Downloader.DownloadListener2;

final class TrackDownloadListener
  implements
    DownloadListener2 {

  final Podcast_1604904745_5cd9cc92bd outer;

  final AudioItem track;

  TrackDownloadListener(Podcast_1604904745_5cd9cc92bd outer, AudioItem track) {
    this.outer = outer;
    this.track = track;
  }

  @Override
  public final void onDownloaded(DownloadResult result) {
    outer.trackDownloaded(track, result);
  }

  @Override
  public final void onResponse(String content, int statusCode) {
    // Only status codes -3 and -1 store their content in lastBadHtml; any other code leaves the
    // previous value in place.
    if(statusCode == -3 || statusCode == -1) {
      /* Keep the content that came with these status codes: */
      outer.lastBadHtml = content;
    }
  }
}
