/*
 * Handles a track info download for one item: success passes the result to showTrackInfo, and
 * failure codes -1 or -3 keep the message in lastBadHtml while other codes are dropped.
 */
package com.mivorio.dev468896.app500418;

final class Audio409633$16 implements TrackInfoDownloader.DownloadListener2 {

    Audio409633$16(Audio409633 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(DownloadResult trackInfo) {
        audio.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onLoadFailed(String message, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            audio.lastBadHtml = message;
        }
    }

    final Audio409633 audio;
    final AudioItem item;
}
