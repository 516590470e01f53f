/*
 * Download listener tied to one activity and one audio item. A finished download goes to the
 * activity's showTrackInfo for that item. For status codes -3 and -1, the content is stored as the
 * activity's lastBadHtml; other codes are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Audio409666$16
implements Downloader.DownloadListener2 {
    final Audio409666 activity;
    final AudioItem item;

    Audio409666$16(Audio409666 audio409666, AudioItem audioItem) {
        this.activity = audio409666;
        this.item = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult downloadResult) {
        this.activity.showTrackInfo(this.item, downloadResult);
    }

    @Override
    public final void onDownloadStatus(String content, int code) {
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = content;
        }
    }
}
