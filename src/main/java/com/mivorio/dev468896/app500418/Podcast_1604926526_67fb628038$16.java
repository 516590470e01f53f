/*
 * Receives the looked-up track info for one AudioItem and puts it on screen by removing dialog 3,
 * restoring the outer track-info state, and filling title and description from the item.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926526_67fb628038$16 implements TrackInfoCallback {

    final Podcast_1604926526_67fb628038 outer;
    final AudioItem item;

    Podcast_1604926526_67fb628038$16(Podcast_1604926526_67fb628038 outer, AudioItem item){
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.resurrectTrackInfo();
        outer.trackInfoTitle = item.title;
        // Artist, album and year come from the result, or become empty strings when the lookup
        // returned null, so no field keeps a value from an earlier track.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoYear = "";
            outer.trackInfoAlbum = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.showTrackInfo();
        outer.showingTrackInfo = true;
        outer.updateTrackInfoCount();
        // Dialog 2 is shown only after the fields, the showingTrackInfo flag and the count are
        // set.
        outer.showDialog(2);
    }
}
