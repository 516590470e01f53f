/*
 * Metadata callback for one item: it closes dialog 3, clears the pending track-info task, copies
 * the item's title and description plus any loaded artist, album and year into the activity's
 * track-info fields, and then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926365_39bfd5edbd$16 implements MetadataListener {
    final  Podcast_1604926365_39bfd5edbd podcast;
    final  AudioItem item;

    Podcast_1604926365_39bfd5edbd$16(
             Podcast_1604926365_39bfd5edbd podcast,
             AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
         podcast.removeDialog(3);
         podcast.clearTrackInfoTask();
         podcast.trackInfoTitle = item.title;
        // A null result still opens the dialog. Artist, album and year are set to empty strings
        // instead of keeping values from an earlier track.
        if(trackInfo != null) {
             podcast.trackInfoArtist = trackInfo.artist;
             podcast.trackInfoAlbum = trackInfo.album;
             podcast.trackInfoYear = trackInfo.year;
        } else {
             podcast.trackInfoArtist = "";
             podcast.trackInfoAlbum = "";
             podcast.trackInfoYear = "";
        }

         podcast.trackInfoShoutcast = "";
         podcast.trackInfoDescription = item.description;
         podcast.updateDynButtons();
         // Every field and the showing flag are set before fillTrackInfo and showDialog(2) run.
         podcast.trackInfoShowing = true;
         podcast.fillTrackInfo();
         podcast.showDialog(2);
    }
}
