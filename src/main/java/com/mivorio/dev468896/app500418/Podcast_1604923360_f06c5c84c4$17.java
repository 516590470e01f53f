/*
 * Fills the same info fields as the metadata callback but without any metadata, so artist, album,
 * year and comment are always blank, then shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923360_f06c5c84c4$17 implements Runnable {
    
    final Podcast_1604923360_f06c5c84c4 this$0;
    
    final AudioItem val$item;
    
    Podcast_1604923360_f06c5c84c4$17(Podcast_1604923360_f06c5c84c4 podcast_1604923360_f06c5c84c4, AudioItem audioItem) {
        this.this$0 = podcast_1604923360_f06c5c84c4;
        this.val$item = audioItem;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Podcast_1604923360_f06c5c84c4.access$4200(this.this$0);
        // Unlike the metadata callback, access$4400 runs here before the fields are filled and
        // before trackInfoLoaded is set.
        Podcast_1604923360_f06c5c84c4.access$4400(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Podcast_1604923360_f06c5c84c4.access$4000(this.this$0);
        this.this$0.trackInfoLoaded = true;
        this.this$0.showDialog(2);
    }
}
