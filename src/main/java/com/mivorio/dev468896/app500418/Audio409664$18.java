/*
 * Runnable for one AudioItem that shows track info built from the item alone, with empty artist,
 * album, year and shoutcast fields, after closing dialog 3; it ends by opening dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409664$18 implements Runnable {
    final com.mivorio.dev468896.app500418.Audio409664 this$0;
    final AudioItem val$item;

    Audio409664$18(final com.mivorio.dev468896.app500418.Audio409664 audio, final AudioItem item) {
        this.this$0 = audio;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        com.mivorio.dev468896.app500418.Audio409664.access$4900(this.this$0);
        // Unlike the metadata callback, access$5100 runs here before the fields are filled and
        // before showingTrackInfo is set.
        com.mivorio.dev468896.app500418.Audio409664.access$5100(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        com.mivorio.dev468896.app500418.Audio409664.access$4700(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
