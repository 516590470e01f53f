package com.mivorio.dev468896.app500418;

final class TrackInfoCallback implements MetadataListener
{
    final AudioItem item;
    final Podcast podcast;
    
    TrackInfoCallback(final Podcast podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        // All track-info fields are filled before onTrackInfoReady and showDialog(2), which run
        // after them.
        this.podcast.removeDialog(3);
        this.podcast.closeActiveDialog();
        this.podcast.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.artist;
            this.podcast.trackInfoAlbum = trackInfo.album;
            this.podcast.trackInfoYear = trackInfo.year;
        }
        else {
            final Podcast podcast = this.podcast;
            final Podcast podcast2 = this.podcast;
            final Podcast podcast3 = this.podcast;
            final String s = "";
            podcast3.trackInfoYear = s;
            podcast2.trackInfoAlbum = s;
            podcast.trackInfoArtist = s;
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.description;
        this.podcast.onTrackInfoReady();
        this.podcast.showingTrackInfo = true;
        // Cancels the metadata check task so it does not also apply empty track info for this
        // item.
        this.podcast.cancelCheckMetadataLoadedTask();
        this.podcast.showDialog(2);
    }
}
