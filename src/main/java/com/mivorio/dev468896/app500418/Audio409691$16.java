/*
 * Download listener bound to one audio item. Results go to the owner's handleDownloadResult
 * together with that item, and chosen messages overwrite the owner's downloadMessage.
 */
package com.mivorio.dev468896.app500418;

final class Audio409691$16 implements Downloader.DownloadListener2 {

    final Audio409691 audio;
    final AudioItem item;

Audio409691$16(Audio409691 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onDownloadResult(DownloadResult result) {
        audio.handleDownloadResult(item, result);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only the messages reported with code -3 or -1 are kept
        if (code == -3 || code == -1) {
            audio.downloadMessage = message;
        }
    }
}
