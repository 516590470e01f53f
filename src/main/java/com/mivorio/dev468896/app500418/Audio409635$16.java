/*
 * Download callback for one audio item. It keeps status messages on the activity only when
 * bytesRead is -3 or -1, and it passes the final result, with the item it was created for, to
 * handleDownloadResult.
 */
package com.mivorio.dev468896.app500418;

final class Audio409635$16 implements Downloader.DownloadListener2 {
    final Audio409635 activity;
    final AudioItem item;

    Audio409635$16(Audio409635 audio409635, AudioItem i) {
        this.activity = audio409635;
        this.item = i;
    }

    @Override
    public final void onStatusChanged(String statusMsg, int bytesRead) {
        if (bytesRead == -3 || bytesRead == -1) {
            this.activity.downloadStatus = statusMsg;
        }
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        this.activity.handleDownloadResult(this.item, result);
    }
}
