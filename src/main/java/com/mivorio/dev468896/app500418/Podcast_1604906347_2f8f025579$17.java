/*
 * Runnable that shows the track info dialog for one AudioItem with only its title and url,
 * blanking the other fields. Unlike the metadata callback, it stops the track info loader before
 * it fills them.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906347_2f8f025579$17 implements Runnable {
    final Podcast_1604906347_2f8f025579 outer;
    final AudioItem item;

    Podcast_1604906347_2f8f025579$17(Podcast_1604906347_2f8f025579 thisref, AudioItem audioitem) {
        outer = thisref;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.stopTrackInfoLoader();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
