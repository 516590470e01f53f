/*
 * Relays the callbacks of one item's HTML fetch to the owning activity, passing the finished
 * result along with that item.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923442_d89b57e798$15
        implements Downloader.DownloadListener2 {
    
    Podcast_1604923442_d89b57e798$15(Podcast_1604923442_d89b57e798 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        activity.fetchHtmlFinished(item, result);
    }
    
    @Override
    public final void onResponse(final String html, int responseCode) {
        // Only codes -3 and -1 store the body; other codes leave lastBadHtml unchanged.
        if (responseCode == -3 || responseCode == -1) {
            activity.lastBadHtml = html;
        }
    }

    private final Podcast_1604923442_d89b57e798 activity;

    /**
     * The item whose fetch was attempted.
     */
    private final AudioItem item;
}
