/*
 * Runnable that fills the outer screen's track-info fields from one AudioItem, using only its
 * title and description, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable {
    final Podcast_1604918213_a2c4450f1c this$0;
    final AudioItem val$item;

    ShowTrackInfoRunnable(Podcast_1604918213_a2c4450f1c podcast_1604918213_a2c4450f1c, AudioItem audioItem) {
        this.this$0 = podcast_1604918213_a2c4450f1c;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Podcast_1604918213_a2c4450f1c.access$4200(this.this$0);
        Podcast_1604918213_a2c4450f1c.access$4400(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // Artist, album, year and shoutcast are set to "" so that values from an earlier track do
        // not stay on screen.
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Podcast_1604918213_a2c4450f1c.access$4000(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
