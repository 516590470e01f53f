/*
 * Runnable that removes dialog 3, fills the podcast's track-info fields from one AudioItem and
 * then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924763_2ca7a7accf$17 implements Runnable {
    final Podcast_1604924763_2ca7a7accf this$0;
    final AudioItem val$item;

    Podcast_1604924763_2ca7a7accf$17(Podcast_1604924763_2ca7a7accf podcast, AudioItem audioItem) {
        this.this$0 = podcast;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Podcast_1604924763_2ca7a7accf.access$4200(this.this$0);
        Podcast_1604924763_2ca7a7accf.access$4400(this.this$0);
        // Only the title and description come from the item. Artist, album, year and shoutcast are
        // cleared so an earlier track's values do not show.
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Podcast_1604924763_2ca7a7accf.access$4000(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
