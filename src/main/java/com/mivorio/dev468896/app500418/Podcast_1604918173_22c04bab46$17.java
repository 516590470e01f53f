/*
 * Runnable that fills the podcast's track-info fields from the item alone, leaving artist, album,
 * year and comment empty, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918173_22c04bab46$17 implements Runnable {
    final Podcast_1604918173_22c04bab46 podcast;
    final AudioItem item;
    
    Podcast_1604918173_22c04bab46$17(Podcast_1604918173_22c04bab46 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast_1604918173_22c04bab46.access$4200(podcast);
        // Unlike the metadata callback, access$4400 runs here before the fields are filled, not
        // after trackInfoReady is set.
        Podcast_1604918173_22c04bab46.access$4400(podcast);
        podcast.infoTitle = item.title;
        podcast.infoArtist = "";
        podcast.infoAlbum = "";
        podcast.infoYear = "";
        podcast.infoComment = "";
        podcast.infoDescription = item.description;
        Podcast_1604918173_22c04bab46.access$4000(podcast);
        podcast.trackInfoReady = true;
        podcast.showDialog(2);
    }
}
