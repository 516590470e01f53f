/*
 * Adapts download callbacks for one AudioItem. It forwards the finished result to
 * Audio409629.onDownloadResult and stores status messages of type -3 or -1 as the outer object's
 * errorMessage.
 */
package com.mivorio.dev468896.app500418;

final class Audio409629$16 implements Downloader.DownloadListener2 {
    final Audio409629 outer;
    final AudioItem item;

    Audio409629$16(Audio409629 demoaudio409629, AudioItem audioItem) {
        outer = demoaudio409629;
        item = audioItem;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Audio409629.onDownloadResult(outer, item, result);
    }

    @Override
    public final void onStatusMessage(String msg, int type) {
        // Messages of any other type are ignored.
        if (type == -3 || type == -1) {
        	outer.errorMessage = msg;
        }
    }
}
