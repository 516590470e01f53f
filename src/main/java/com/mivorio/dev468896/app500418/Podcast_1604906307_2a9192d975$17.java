/*
 * Used when no metadata is available: it resets and refreshes the activity's track info, fills in
 * only the item's title and description, blanks the other fields, marks the info ready and
 * replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906307_2a9192d975$17 implements Runnable {
    final Podcast_1604906307_2a9192d975 this$0;
    final AudioItem item;

    Podcast_1604906307_2a9192d975$17(Podcast_1604906307_2a9192d975 activity, AudioItem audioitem) {
        this$0 = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.resetTrackInfo();
        this$0.refreshTrackInfo();
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoView();
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
