package com.mivorio.dev468896.app500418;

final class ApplyEmptyTrackInfoTask implements Runnable
{
    final AudioItem item;
    final Podcast podcast;
    
    ApplyEmptyTrackInfoTask(final Podcast podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    /**
     * Produces the same state as TrackInfoCallback with null metadata: title and description from
     * the item, and empty artist, album and year.
     */
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.closeActiveDialog();
        // Cancelled first so the pending check does not run again for this item.
        this.podcast.cancelCheckMetadataLoadedTask();
        this.podcast.trackInfoTitle = this.item.title;
        final Podcast podcast = this.podcast;
        final Podcast podcast2 = this.podcast;
        final Podcast podcast3 = this.podcast;
        final String s = "";
        podcast3.trackInfoArtist = s;
        podcast2.trackInfoAlbum = s;
        podcast.trackInfoYear = s;
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.description;
        this.podcast.onTrackInfoReady();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
