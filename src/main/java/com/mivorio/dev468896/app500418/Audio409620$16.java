/*
 * Download callback tied to an Audio409620 and one AudioItem. A finished result is passed with the
 * item to Audio409620.access$3100. On status -3 or -1 the html is kept in lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409620$16 implements Downloader.DownloadListener2 {
    final /* synthetic */ Audio409620 audio;
    final /* synthetic */ AudioItem val$audioItem;

    Audio409620$16(Audio409620 audio, AudioItem audioItem) {
        this.audio = audio;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Audio409620.access$3100(this.audio, this.val$audioItem, result);
    }

    @Override
    public final void onDownloadStatus(String html, int status) {
        // Any other status leaves lastBadHtml as it was.
        if (status == -3 || status == -1) {
            this.audio.lastBadHtml = html;
        }
    }
}
