/*
 * Metadata callback for one audio item: it removes dialog 3, fills the podcast's track-info
 * fields, and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918173_22c04bab46$16 implements MetadataListener {
    final Podcast_1604918173_22c04bab46 podcast;
    final AudioItem item;
    
    Podcast_1604918173_22c04bab46$16(Podcast_1604918173_22c04bab46 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
        podcast.removeDialog(3);
        Podcast_1604918173_22c04bab46.access$4200(podcast);
        podcast.infoTitle = item.title;
        // With no metadata, artist, album and year are set to empty strings so values from an
        // earlier track are not shown; title and description always come from the item.
        if (metadata != null) {
            podcast.infoArtist = metadata.artist;
            podcast.infoAlbum = metadata.album;
            podcast.infoYear = metadata.year;
        }
        else {
            podcast.infoArtist = "";
            podcast.infoAlbum = "";
            podcast.infoYear = "";
        }
        podcast.infoComment = "";
        podcast.infoDescription = item.description;
        Podcast_1604918173_22c04bab46.access$4000(podcast);
        // trackInfoReady is set only after every info field has been written and before dialog 2
        // is shown.
        podcast.trackInfoReady = true;
        Podcast_1604918173_22c04bab46.access$4400(podcast);
        podcast.showDialog(2);
    }
}
