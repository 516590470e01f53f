/*
 * Download callback for one track: a completed result goes to the activity's showTrackInfo with
 * the item. On error, the text is kept in lastBadHtml only for codes -3 and -1.
 */
package com.mivorio.dev468896.app500418;

final class TrackDownloadListener implements Downloader.DownloadListener2 {
	final Podcast_1604924318_4e4679faae activity;
	final AudioItem item;
	TrackDownloadListener(final Podcast_1604924318_4e4679faae activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

    @Override
    public final void onDownloadComplete(final DownloadResult downloadResult) 
    {
        this.activity.showTrackInfo(item, downloadResult);
    }
    
    @Override
    public final void onDownloadError(final String s, final int n)
    {
        // Any other error code is ignored and leaves lastBadHtml unchanged.
        if (n == -3 || n == -1)
        {
            this.activity.lastBadHtml = s;
        }
    }
}
