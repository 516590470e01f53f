/*
 * Runnable that fills the outer instance's track-info fields from one audio item alone, leaving
 * artist, album, year and shoutcast empty, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923853_3f43d553ed$17 implements Runnable {
    final Podcast_1604923853_3f43d553ed this$0;
    final AudioItem val$item;

    Podcast_1604923853_3f43d553ed$17(Podcast_1604923853_3f43d553ed outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Podcast_1604923853_3f43d553ed.access$4200(this$0);
        // Unlike the metadata listener, this calls access$4400 before the fields are set rather
        // than after.
        Podcast_1604923853_3f43d553ed.access$4400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604923853_3f43d553ed.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
