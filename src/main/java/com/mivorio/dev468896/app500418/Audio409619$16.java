/*
 * Forwards download events for one AudioItem to the outer Audio409619: a finished download goes
 * with its result to access$3100, and only status messages with id -3 or -1 are stored in the
 * outer downloadMessage.
 */
package com.mivorio.dev468896.app500418;

final class Audio409619$16 implements Downloader.DownloadListener2 {
    final Audio409619 outer;
    final AudioItem item;

    Audio409619$16(Audio409619 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Audio409619.access$3100(this.outer, this.item, result);
    }

    @Override
    public final void onDownloadMessage(String status, int id) {
        if (id == -3 || id == -1) {
            this.outer.downloadMessage = status;
        }
    }
}
