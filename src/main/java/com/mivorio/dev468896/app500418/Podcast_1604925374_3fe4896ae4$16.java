/*
 * Fills the outer screen's info fields for one audio item once its metadata arrives, then shows
 * dialog 2 in place of dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925374_3fe4896ae4$16 implements MetadataListener {

    private final AudioItem item;
    private final Podcast_1604925374_3fe4896ae4 this$0;

     Podcast_1604925374_3fe4896ae4$16(final Podcast_1604925374_3fe4896ae4 outer, final AudioItem item) {
        this.this$0 = outer;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Podcast_1604925374_3fe4896ae4.access$4200(this.this$0);
        this.this$0.infoTitle = this.item.title;
        // A null trackInfo still opens the dialog, with artist, album and year set to empty
        // strings rather than left from an earlier item.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        // Description is always cleared here, and the url comes from the item, not from the
        // metadata.
        this.this$0.infoDescription = "";
        this.this$0.infoUrl = this.item.url;
        Podcast_1604925374_3fe4896ae4.access$4000(this.this$0);
        this.this$0.infoDialogShowing = true;
        Podcast_1604925374_3fe4896ae4.access$4400(this.this$0);
        this.this$0.showDialog(2);
    }
};
