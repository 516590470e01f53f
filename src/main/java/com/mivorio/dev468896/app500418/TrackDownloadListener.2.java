/*
 * Passes a finished download for one track to Audio409622.handleDownloadResult; on failure only
 * error codes -1 and -3 have an effect, storing the failing URL in the activity's lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener {
    final Audio409622 activity;
    final AudioItem track;

    TrackDownloadListener(Audio409622 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onDownloaded(DownloadResult result) {
        Audio409622.handleDownloadResult(activity, track, result);
    }

    @Override
    public final void onDownloadFailed(String url, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            activity.lastBadHtml = url;
        }
    }
}
