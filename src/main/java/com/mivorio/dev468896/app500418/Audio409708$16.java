/*
 * Passes a finished download of one AudioItem to Audio409708.access$3100 with its result. On
 * failure it keeps the message in the outer errorMessage only when the code is -3 or -1 and
 * ignores any other code.
 */
package com.mivorio.dev468896.app500418;

final class Audio409708$16 implements Downloader.DownloadListener2 {
    final Audio409708 outer;

    final AudioItem item;

    Audio409708$16(Audio409708 audio, AudioItem audioItem) {
        outer = audio;
        item = audioItem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadResult) {
        Audio409708.access$3100(outer, item, downloadResult);
    }

    @Override
    public final void onDownloadFailed(String message, int code) {
        if (code == -3 || code == -1) {
            outer.errorMessage = message;
        }
    }
}
