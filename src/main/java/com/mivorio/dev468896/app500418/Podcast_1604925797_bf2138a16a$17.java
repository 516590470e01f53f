/*
 * Removes dialog 3, shows dialog 2 for one AudioItem using only its title and description, and
 * clears the artist, album, year and shoutcast fields. These are the same field updates $16 makes
 * for a null TrackInfo, but access$4400 runs before the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925797_bf2138a16a$17
        implements Runnable {
    final Podcast_1604925797_bf2138a16a this$0;
    final AudioItem val$item;

    Podcast_1604925797_bf2138a16a$17(Podcast_1604925797_bf2138a16a podcast_1604925797_bf2138a16a, AudioItem audioitem) {
        this.this$0 = podcast_1604925797_bf2138a16a;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Podcast_1604925797_bf2138a16a.access$4200(this$0);
        Podcast_1604925797_bf2138a16a.access$4400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604925797_bf2138a16a.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
