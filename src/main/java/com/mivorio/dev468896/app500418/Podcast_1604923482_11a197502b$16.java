/*
 * Metadata callback that closes dialog 3, stops user seeking, fills the podcast's track-info
 * fields from the item and the loaded metadata, and then shows dialog 2. The title and description
 * always come from the item, and artist, album and year come from the metadata.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923482_11a197502b$16 implements MetadataListener {
    final Podcast_1604923482_11a197502b podcast;
    final AudioItem item;

    Podcast_1604923482_11a197502b$16(final Podcast_1604923482_11a197502b podcast,
                                     final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
        podcast.removeDialog(3);
        podcast.stopUserSeeking();
        podcast.trackInfoTitle = item.title;
        // With null metadata the three fields are set to empty strings, so values left from an
        // earlier track are not shown.
        if (null != metadata) {
            podcast.trackInfoArtist = metadata.artist;
            podcast.trackInfoAlbum = metadata.album;
            podcast.trackInfoYear = metadata.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.setAudioInfoListener();
        // All fields and the flag are set before showDialog(2), so the dialog is built from the
        // values just stored.
        podcast.showingTrackInfo = true;
        podcast.prepareDialogAudioInfoOptions();
        podcast.showDialog(2);
    }
}
