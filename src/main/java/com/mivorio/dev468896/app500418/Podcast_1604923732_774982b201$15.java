/*
 * Download callback tied to an owner and an AudioItem. On success it hands the item and result to
 * showTrackInfo. On error it keeps lastBadHtml on the owner only for codes -3 and -1 and ignores
 * any other code.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923732_774982b201$15 implements Downloader.DownloadListener2 {
    final Podcast_1604923732_774982b201 owner;
    final AudioItem item;

    Podcast_1604923732_774982b201$15(Podcast_1604923732_774982b201 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onSuccess(DownloadResult result) {
        owner.showTrackInfo(item, result);
    }
    @Override
    public void onError(String lastBadHtml, int retval) {
        if (retval == -3 || retval == -1) {
            owner.lastBadHtml = lastBadHtml;
        }
    }
}
