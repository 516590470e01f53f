/*
 * Fallback that shows the same info dialog as the metadata listener when no metadata is available,
 * using only the item's title and location and blanking every other field.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903985_c4e76cd43a$17 implements Runnable {

    final Podcast_1604903985_c4e76cd43a this$0;
    final AudioItem val$item;

    Podcast_1604903985_c4e76cd43a$17(Podcast_1604903985_c4e76cd43a podcast_1604903985_c4e76cd43a, AudioItem audioItem) {
        this.this$0 = podcast_1604903985_c4e76cd43a;
        this.val$item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        // Unlike the metadata listener, both outer accessors run here before the fields are
        // filled; only access$4000 runs afterwards.
        Podcast_1604903985_c4e76cd43a.access$4200(this.this$0);
        Podcast_1604903985_c4e76cd43a.access$4400(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.location;
        Podcast_1604903985_c4e76cd43a.access$4000(this.this$0);
        // The flag is still set to true, so the dialog treats the blank fields as the final
        // result.
        this.this$0.trackInfoLoaded = true;
        this.this$0.showDialog(2);
    }
}
