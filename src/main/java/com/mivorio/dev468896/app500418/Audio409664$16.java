/*
 * Download listener bound to one Audio409664 and one AudioItem that passes a finished download and
 * the item to the owner through access$3100, and records the failing path in lastBadHtml for error
 * codes -3 or -1.
 */
package com.mivorio.dev468896.app500418;

final class Audio409664$16 implements com.mivorio.dev468896.app500418.Downloader.DownloadListener2 {
    final com.mivorio.dev468896.app500418.Audio409664 this$0;
    final AudioItem val$item;

    Audio409664$16(final com.mivorio.dev468896.app500418.Audio409664 audio, final AudioItem item) {
        this.this$0 = audio;
        this.val$item = item;
    }

    @Override
    public final void onDownloadComplete(final com.mivorio.dev468896.app500418.DownloadResult result) {
        com.mivorio.dev468896.app500418.Audio409664.access$3100(this.this$0, this.val$item, result);
    }

    @Override
    public final void onDownloadError(String path, final int code) {
        // Any other error code is ignored and leaves lastBadHtml unchanged.
        if (code == -3 || code == -1) {
            this.this$0.lastBadHtml = path;
        }
    }
}
