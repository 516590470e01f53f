/*
 * Handles metadata loaded for one AudioItem. It removes dialog 3, fills the enclosing
 * Podcast_1604925797_bf2138a16a's track-info fields, and then shows dialog 2. Title and
 * description come from the item; artist, album and year come from the TrackInfo when one is
 * given.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925797_bf2138a16a$16 implements MetadataListener {
    final Podcast_1604925797_bf2138a16a this$0;
    final AudioItem val$item;

    Podcast_1604925797_bf2138a16a$16(Podcast_1604925797_bf2138a16a podcast_1604925797_bf2138a16a, AudioItem audioitem) {
        this.this$0 = podcast_1604925797_bf2138a16a;
        this.val$item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Podcast_1604925797_bf2138a16a.access$4200(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo still leads to dialog 2. Artist, album and year are set to empty
        // strings, so values from an earlier track are not kept.
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604925797_bf2138a16a.access$4000(this$0);
        // Here access$4400 runs after all fields are set, whereas the Runnable in $17 calls it
        // before setting them.
        this$0.showingTrackInfo = true;
        Podcast_1604925797_bf2138a16a.access$4400(this$0);
        this$0.showDialog(2);
    }
}
