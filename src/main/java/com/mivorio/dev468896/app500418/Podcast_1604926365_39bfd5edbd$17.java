/*
 * Fallback that opens the track-info dialog with only the item's title and description, after
 * closing dialog 3 and clearing the pending task.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926365_39bfd5edbd$17 implements Runnable {
    final  Podcast_1604926365_39bfd5edbd podcast;
    final  AudioItem item;

    Podcast_1604926365_39bfd5edbd$17(
             Podcast_1604926365_39bfd5edbd podcast,
             AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
         podcast.removeDialog(3);
         podcast.clearTrackInfoTask();
         // fillTrackInfo runs here before the fields below are assigned, so it sees the values
         // stored before this run.
         podcast.fillTrackInfo();

         podcast.trackInfoTitle = item.title;
         // Artist, album, year and shoutcast are set to empty strings, since this path has no
         // metadata.
         podcast.trackInfoArtist = "";
         podcast.trackInfoAlbum = "";
         podcast.trackInfoYear = "";
         podcast.trackInfoShoutcast = "";
         podcast.trackInfoDescription = item.description;
         podcast.updateDynButtons();
         podcast.trackInfoShowing = true;
         podcast.showDialog(2);
    }
}
