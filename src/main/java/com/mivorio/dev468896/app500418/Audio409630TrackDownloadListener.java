/*
 * Download listener bound to one activity and item: a finished download is passed to the activity
 * together with that item, and for error types -3 and -1 the message is kept in the activity's
 * lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409630TrackDownloadListener implements Downloader.DownloadListener2 {
    final Audio409630 activity;
    final AudioItem item;

    Audio409630TrackDownloadListener(Audio409630 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadresult) {
        Audio409630.access$3100(activity, item, downloadresult);
    }

    @Override
    public final void onDownloadError(String s, int errorType) {
        // Other error types are ignored.
        if (errorType == -3 || errorType == -1) {
            activity.lastBadHtml = s;
        }
    }
}
