/*
 * Download listener for one AudioItem: a finished download is passed with the item to
 * Audio409704.access$3100, and status text reported with code -3 or -1 is kept in the owner's
 * lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Audio409704$16 implements Downloader.DownloadListener2 {
    final Audio409704 owner;
    final AudioItem item;

  Audio409704$16(Audio409704 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onDownloadComplete(DownloadResult result) {
        Audio409704.access$3100(owner, item, result);
    }

    @Override
    public final void onDownloadStatus(String text, int code) {
        if ((code == -3) || (code == -1))
        	owner.lastBadHtml = text;
    }
}
