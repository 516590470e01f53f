/*
 * Runnable that shows the info dialog for an audio item with only its title and url, clearing
 * artist, album, year and description.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925374_3fe4896ae4$17 implements Runnable {
    private final AudioItem item;
    private final Podcast_1604925374_3fe4896ae4 this$0;

     Podcast_1604925374_3fe4896ae4$17(final Podcast_1604925374_3fe4896ae4 outer, final AudioItem item) {
        this.this$0 = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Podcast_1604925374_3fe4896ae4.access$4200(this.this$0);
        Podcast_1604925374_3fe4896ae4.access$4400(this.this$0);
        // Fields come from the item alone, so no metadata is needed; unlike the metadata listener,
        // access$4400 runs here before the fields are filled.
        this.this$0.infoTitle = this.item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoDescription = "";
        this.this$0.infoUrl = this.item.url;
        Podcast_1604925374_3fe4896ae4.access$4000(this.this$0);
        this.this$0.infoDialogShowing = true;
        this.this$0.showDialog(2);
    }
};
