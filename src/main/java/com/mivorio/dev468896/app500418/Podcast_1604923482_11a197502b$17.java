/*
 * Runnable that opens the track-info dialog with only the item's title and description: it closes
 * dialog 3, stops user seeking, blanks artist, album, year and shoutcast, sets showingTrackInfo
 * and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923482_11a197502b$17 implements Runnable {
    final Podcast_1604923482_11a197502b podcast;
    final AudioItem item;

    Podcast_1604923482_11a197502b$17(final Podcast_1604923482_11a197502b podcast,
                                     final AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.stopUserSeeking();
        // Unlike the metadata listener, this path prepares the dialog options before the fields
        // are filled.
        podcast.prepareDialogAudioInfoOptions();
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.setAudioInfoListener();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
