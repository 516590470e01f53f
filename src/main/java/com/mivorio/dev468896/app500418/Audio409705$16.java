/*
 * Passes a finished download for one track back to the activity and stores the message only for
 * codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class Audio409705$16 implements Downloader.DownloadListener2 {
    final AudioItem item;
    final Audio409705 activity;

    Audio409705$16(Audio409705 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        this.activity.onTrackDownloaded(this.item, result);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Any other code is dropped, leaving downloadErrorMessage as it was.
        if(code == -3 || code == -1) {
            this.activity.downloadErrorMessage = message;
        }

    }
}
