/*
 * Runnable tied to one AudioItem that fills the outer instance's info fields from the item alone,
 * with artist, album, year and comment left empty. It then sets trackInfoReady and shows dialog 2.
 * Unlike the metadata callback, it calls access$4400 before the fields are set rather than after
 * trackInfoReady.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604902507_2ac0dbccb6$17 implements Runnable
{
    final Podcast_1604902507_2ac0dbccb6 this$0;
    final AudioItem val$item;

    Podcast_1604902507_2ac0dbccb6$17(final Podcast_1604902507_2ac0dbccb6 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Podcast_1604902507_2ac0dbccb6.access$4200(this.this$0);
        Podcast_1604902507_2ac0dbccb6.access$4400(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Podcast_1604902507_2ac0dbccb6.access$4000(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
