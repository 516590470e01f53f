/*
 * When metadata for the captured item loads, closes dialog 3 and the progress indicator. It then
 * fills the podcast's track-info fields, with title and description from the item and artist,
 * album and year from the metadata, shows the info, sets showingTrackInfo, refreshes the playlist
 * and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926203_80ad495cd0$16

    implements MetadataListener
{
	
    final Podcast_1604926203_80ad495cd0 podcast;    

    
    Podcast_1604926203_80ad495cd0$16(final Podcast_1604926203_80ad495cd0 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    
    @Override
    public final void onMetadataLoaded(final TrackInfo tI) 
    {
        podcast.removeDialog(3);
        podcast.hideProgress();
        podcast.trackInfoTitle = item.title;
        if(tI != null) {
            podcast.trackInfoArtist = tI.artist;
            podcast.trackInfoAlbum = tI.album;
            podcast.trackInfoYear = tI.year;
        } else {
            // With no metadata these three fields are blanked, so no values from an earlier track
            // remain on display.
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.showTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.refreshPlaylist();
        podcast.showDialog(2);
    }

    
    private AudioItem item;
}
