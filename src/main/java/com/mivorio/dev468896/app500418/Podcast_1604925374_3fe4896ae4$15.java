/*
 * Listens to one download for an audio item, passing the finished result and that item to the
 * outer screen.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925374_3fe4896ae4$15 implements Downloader.DownloadListener2 {
    private final AudioItem item;
    private final Podcast_1604925374_3fe4896ae4 this$0;

     Podcast_1604925374_3fe4896ae4$15(final Podcast_1604925374_3fe4896ae4 outer, final AudioItem item) {
        this.this$0 = outer;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult dl) {
        Podcast_1604925374_3fe4896ae4.access$2500(this.this$0, this.item, dl);
    }

    @Override
    public final void onStatusChanged(String status, int dlBytes) {
        // Only codes -3 and -1 record the status text as the outer screen's downloadErrorMessage;
        // all other codes are ignored.
        switch (dlBytes) {
            case -3:
            case -1:
                this.this$0.downloadErrorMessage = status;
                return;
            default:
                return;
        }
    }
};
