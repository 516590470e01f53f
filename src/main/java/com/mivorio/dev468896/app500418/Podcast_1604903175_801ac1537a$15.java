/*
 * Passes download callbacks for one AudioItem to its owning Podcast_1604903175_801ac1537a: a
 * finished download goes to trackDownloaded together with the item, and some error messages are
 * kept in downloadError.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903175_801ac1537a$15 implements Downloader.DownloadListener2 {
    final AudioItem item;
    final Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a;

    Podcast_1604903175_801ac1537a$15(Podcast_1604903175_801ac1537a podcast_1604903175_801ac1537a_this, AudioItem audioItem) {
        podcast_1604903175_801ac1537a = podcast_1604903175_801ac1537a_this;
        item = audioItem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadResult) {
        podcast_1604903175_801ac1537a.trackDownloaded(item, downloadResult);
    }

    @Override
    public final void onError(String errMsg, int errCode) {
        // Only error codes -3 and -1 are recorded; any other code is dropped, and downloadError
        // keeps its previous value.
        if ((errCode == -3) || (errCode == -1)) {
            podcast_1604903175_801ac1537a.downloadError = errMsg;
        }
    }
}
