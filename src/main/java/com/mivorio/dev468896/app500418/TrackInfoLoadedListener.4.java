/*
 * Copies loaded metadata for one item into the activity's info fields. The title and description
 * come from the item, and artist, album and year come from the metadata, or are blank when it is
 * null.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements  MetadataListener {
    final  AudioItem item;
    final Podcast_1604903701_e4774edf39 outer;

TrackInfoLoadedListener(Podcast_1604903701_e4774edf39 activity,
                        AudioItem item) {
    outer = activity;
    this.item = item;
}

@Override
public final void onMetadataLoaded(TrackInfo info) {
    outer.removeDialog(3);
    outer.doOnScrubberProgressChanged();
    outer.infoTitle = item.title;

    if (info != null) {
        outer.infoArtist = info.artist;
        outer.infoAlbum = info.album;
        outer.infoYear = info.year;
    } else {
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
    }
    outer.infoComment = "";
    outer.infoDescription = item.description;

    // All fields are filled before infoReady, updateGui and showDialog(2) run, so those see the
    // new values.
    outer.doOnTrackChanged();
    outer.infoReady = true;
    outer.updateGui();
    outer.showDialog(2);
}
}
