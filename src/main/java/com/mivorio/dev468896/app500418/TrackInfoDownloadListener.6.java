/*
 * Passes the download result for one item's track info to the activity, and on an error it may
 * record the URL that failed.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2 {
    final  AudioItem item;
    final Podcast_1604903701_e4774edf39 outer;

TrackInfoDownloadListener(Podcast_1604903701_e4774edf39 activity,
                                                   AudioItem item) {
    outer = activity;
    this.item = item;
}

@Override
public final void onDownloadResult(DownloadResult result) {
    outer.doOnTrackInfoDownloaded(item, result);
}

@Override
public final void onDownloadError(String url, int status) {
    // Only status codes -3 and -1 store the URL; any other code is ignored.
    if (status == -3 || status == -1) {
        outer.failedInfoUrl = url;
    }
}
}
