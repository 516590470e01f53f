/*
 * Metadata callback tied to one AudioItem: it closes dialog 3 and the progress indicator, copies
 * the item's title and description and the loaded artist, album and year into the podcast's track
 * info fields, and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905692_0308f97cf2$16 implements MetadataListener {
    final Podcast_1604905692_0308f97cf2 podcast;
    final AudioItem val$audioItem;

    Podcast_1604905692_0308f97cf2$16(Podcast_1604905692_0308f97cf2 podcast_1604905692_0308f97cf2, AudioItem audioItem) {
        podcast = podcast_1604905692_0308f97cf2;
        val$audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        podcast.removeDialog(3);
        podcast.hideProgressIndicator();
        podcast.trackInfoTitle = this.val$audioItem.title;
        // With no metadata, artist, album and year are set to empty strings, so earlier values are
        // not shown.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.artist;
            podcast.trackInfoAlbum = trackInfo.album;
            podcast.trackInfoYear = trackInfo.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.val$audioItem.description;
        podcast.clearTrackInfo();
        // The flag is set before adjustDialog and showDialog, which run right after it.
        podcast.showingTrackInfo = true;
        podcast.adjustDialog();
        podcast.showDialog(2);
    }
}
