/*
 * Download callback bound to one AudioItem: a finished download is passed with that item to the
 * outer getTrackInfo, and a status of -1 or -3 stores the URL in the outer lastBadHtml field.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926526_67fb628038$15 implements Downloader.DownloadListener2 {

    final Podcast_1604926526_67fb628038 outer;
    final AudioItem item;

    Podcast_1604926526_67fb628038$15(Podcast_1604926526_67fb628038 outer, AudioItem item){
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadResult) {
        outer.getTrackInfo(item, downloadResult);
    }

    @Override
    public final void onDownloadStatus(String url, int statusCode) {
        if (statusCode == -3 || statusCode == -1) {
            outer.lastBadHtml = url;
        }
    }
}
