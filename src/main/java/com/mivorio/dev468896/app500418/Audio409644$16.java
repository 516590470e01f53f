/*
 * A download listener bound to one Audio409644 and one AudioItem. It passes each download result
 * to Audio409644.handleDownloadResult along with that item, and may store a status message on the
 * activity.
 */
package com.mivorio.dev468896.app500418;

final class Audio409644$16 implements Downloader.DownloadListener2 {
    final Audio409644 audio;

    final AudioItem item;

    @Override
    public final void onDownloadResult(DownloadResult downloadresult) {
        Audio409644.handleDownloadResult(audio, item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i) {
        // only error codes -3 and -1 keep the message
        if (i == -3 || i == -1) {
            // Overwrites any earlier message, so only the latest matching one is kept.
            audio.lastDownloadError = s;
        }
    }

    Audio409644$16(Audio409644 audio409644, AudioItem audioitem) {
        audio = audio409644;
        item = audioitem;
    }
}
