/*
 * Shows track info for the captured item when no metadata is available. It closes dialog 3 and the
 * progress indicator and refreshes the playlist first. It then uses only the item's title and
 * description, blanks every other field, sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926203_80ad495cd0$17

    implements Runnable
{
	
    final Podcast_1604926203_80ad495cd0 podcast;    

    
    Podcast_1604926203_80ad495cd0$17(final Podcast_1604926203_80ad495cd0 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    
    @Override
    public final void run() 
    {
        podcast.removeDialog(3);
        podcast.hideProgress();
        podcast.refreshPlaylist();
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.showTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }

    
    private AudioItem item;
}
