/*
 * Fills the activity's track-info fields when no metadata is available: the title and description
 * come from the item and the other fields are blank. It then sets infoReady and replaces dialog 3
 * with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class EmptyTrackInfoRunnable implements Runnable {
    final  AudioItem item;
    final Podcast_1604903701_e4774edf39 outer;

EmptyTrackInfoRunnable(Podcast_1604903701_e4774edf39 activity,
                       AudioItem item) {
    outer = activity;
    this.item = item;
}

@Override
public final void run() {
    outer.removeDialog(3);
    outer.doOnScrubberProgressChanged();
    outer.updateGui();
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoYear = "";
    outer.infoComment = "";
    outer.infoDescription = item.description;

    outer.doOnTrackChanged();
    outer.infoReady = true;
    outer.showDialog(2);
}
}
