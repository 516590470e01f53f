/*
 * Passes a finished download, together with its item, to a static helper on the podcast, and keeps
 * the body of some responses.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoDownloadListener implements Downloader.DownloadListener2
{
    final Podcast_1604903824_52c04571cf podcast;
    final AudioItem item;
    
    TrackInfoDownloadListener(Podcast_1604903824_52c04571cf podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onDownloaded(DownloadResult result)
    {
        Podcast_1604903824_52c04571cf.access$2500(podcast, item, result);
    }

    @Override
    public final void onResponse(String html, int responseCode)
    {
        // Only codes -3 and -1 store the HTML in lastBadHtml. Every other code leaves it
        // unchanged.
        if (responseCode == -3 || responseCode == -1)
            podcast.lastBadHtml = html;
    }
}
