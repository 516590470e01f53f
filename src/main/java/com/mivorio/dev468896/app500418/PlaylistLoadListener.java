/*
 * Relays the outcome of one AudioItem's download to the activity, passing the item along with any
 * completed result.
 */
package com.mivorio.dev468896.app500418;

final class PlaylistLoadListener implements Downloader.DownloadListener2 {
    final Podcast_1604926998_b42b5a149c activity;
    final AudioItem item;

    PlaylistLoadListener(Podcast_1604926998_b42b5a149c activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        activity.handleDownloadResult(item, result);
    }

    @Override
    public final void onDownloadError(String text, int error) {
        // Only codes -3 and -1 keep the text in lastBadHtml; every other error code is ignored.
        if (error == -3 || error == -1) {
            activity.lastBadHtml = text;
        }
    }
}
