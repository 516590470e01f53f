/*
 * Runnable that shows track info for one AudioItem without a lookup result: after removing dialog
 * 3, it fills only title and description from the item, blanks artist, year, album and Shoutcast,
 * then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926526_67fb628038$17 implements Runnable {

    final Podcast_1604926526_67fb628038 outer;
    final AudioItem item;

    Podcast_1604926526_67fb628038$17(Podcast_1604926526_67fb628038 outer, AudioItem item){
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.resurrectTrackInfo();
        // Unlike the TrackInfoCallback path, the count is updated before the fields are filled.
        outer.updateTrackInfoCount();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoYear = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.showTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
