/*
 * Listens to one download for an AudioItem. Completion passes the item and result to the
 * activity's access$2500, and status reports with code -3 or -1 keep their html in the activity's
 * lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1609844831_40d19fc2be$15 implements Downloader.DownloadListener2 {

    final Podcast_1609844831_40d19fc2be this$0;
    final AudioItem ai;

    Podcast_1609844831_40d19fc2be$15(Podcast_1609844831_40d19fc2be activity, AudioItem item) {
        super();
        this$0 = activity;
        ai = item;
    }

    @Override
    public final void onDownloadComplete(DownloadResult downloadresult) {
        Podcast_1609844831_40d19fc2be.access$2500(this$0, ai, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String html, int statusCode) {
        if (statusCode == -3 || statusCode == -1) {
            this$0.lastBadHtml = html;
        }
    }
}
