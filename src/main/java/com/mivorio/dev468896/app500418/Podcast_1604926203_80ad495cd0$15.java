/*
 * Listens for downloads of one captured audio item. A finished download is passed, together with
 * that item, to the podcast's audioPlayer_onDownloadFinished. An error with code -3 or -1 stores
 * the URL in podcast.lastBadHtml, and any other error code is ignored.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926203_80ad495cd0$15

    implements Downloader.DownloadListener2
{
	
    final Podcast_1604926203_80ad495cd0 podcast;    

    
    Podcast_1604926203_80ad495cd0$15(final Podcast_1604926203_80ad495cd0 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    
    @Override
    public final void onDownloadFinished(DownloadResult result) 
    {
        podcast.audioPlayer_onDownloadFinished(item, result);
    }

    @Override
    public final void onDownloadError(String url, int errorCode) 
    {
        // Remember the URL for these error codes
        if(errorCode == -3 || errorCode == -1) {
            podcast.lastBadHtml = url;
        }
    }

    
    private AudioItem item;
}
