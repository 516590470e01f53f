/*
 * Runnable that shows dialog 2 for the AudioItem it holds without any metadata lookup, taking
 * title and description from the item and blanking artist, album, year and shoutcast.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926445_7f90d8dd08$17 implements Runnable {
    final Podcast_1604926445_7f90d8dd08 this$0;
    final AudioItem val$item;

    Podcast_1604926445_7f90d8dd08$17(Podcast_1604926445_7f90d8dd08 p, AudioItem audioitem) {
        this$0 = p;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Unlike the metadata callback, this calls access$4400 before the trackInfo fields are
        // filled, not after.
        Podcast_1604926445_7f90d8dd08.access$4200(this$0);
        Podcast_1604926445_7f90d8dd08.access$4400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604926445_7f90d8dd08.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
