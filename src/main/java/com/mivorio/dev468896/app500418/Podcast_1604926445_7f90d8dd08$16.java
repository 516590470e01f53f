/*
 * Metadata callback that, for the AudioItem it was built with, fills the outer activity's
 * trackInfo fields, sets showingTrackInfo and swaps dialog 3 for dialog 2. Title and description
 * always come from the item; artist, album and year come from the TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926445_7f90d8dd08$16 implements MetadataListener {
    final Podcast_1604926445_7f90d8dd08 this$0;
    final AudioItem val$item;

    Podcast_1604926445_7f90d8dd08$16(Podcast_1604926445_7f90d8dd08 p, AudioItem audioitem) {
        this$0 = p;
        val$item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Podcast_1604926445_7f90d8dd08.access$4200(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo blanks artist, album and year, so values left from an earlier track are
        // not shown.
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for an AudioItem.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604926445_7f90d8dd08.access$4000(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1604926445_7f90d8dd08.access$4400(this$0);
        this$0.showDialog(2);
    }
}
