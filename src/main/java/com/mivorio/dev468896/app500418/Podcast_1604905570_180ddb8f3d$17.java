/*
 * Shows track info for one item without metadata: title and description come from the item, the
 * other fields are emptied, and dialog 2 replaces dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905570_180ddb8f3d$17 implements Runnable {
    final AudioItem val$item;
    final Podcast_1604905570_180ddb8f3d this$0;

    Podcast_1604905570_180ddb8f3d$17(Podcast_1604905570_180ddb8f3d podcast_1604905570_180ddb8f3d, AudioItem audioitem) {
        this$0 = podcast_1604905570_180ddb8f3d;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Podcast_1604905570_180ddb8f3d.resetTrackInfo(this$0);
        // Unlike the metadata listener, this calls prepareTrackInfo before the fields are filled.
        Podcast_1604905570_180ddb8f3d.prepareTrackInfo(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604905570_180ddb8f3d.refreshTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
