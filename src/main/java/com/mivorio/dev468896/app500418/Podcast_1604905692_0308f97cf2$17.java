/*
 * Runnable tied to one AudioItem that shows dialog 2 with only the item's title and description,
 * leaving the other track info fields empty. It calls adjustDialog before filling the fields,
 * whereas the metadata callback calls it afterwards.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905692_0308f97cf2$17 implements Runnable {
    final Podcast_1604905692_0308f97cf2 podcast;
    final AudioItem val$audioItem;

    Podcast_1604905692_0308f97cf2$17(Podcast_1604905692_0308f97cf2 podcast_1604905692_0308f97cf2, AudioItem audioItem) {
        podcast = podcast_1604905692_0308f97cf2;
        val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.hideProgressIndicator();
        podcast.adjustDialog();
        podcast.trackInfoTitle = this.val$audioItem.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = this.val$audioItem.description;
        podcast.clearTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
