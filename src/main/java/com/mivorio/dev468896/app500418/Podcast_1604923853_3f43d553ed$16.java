/*
 * Handles the metadata result for one audio item by filling the outer instance's track-info
 * fields, then removing dialog 3 and showing dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923853_3f43d553ed$16 implements MetadataListener {
    final Podcast_1604923853_3f43d553ed this$0;
    final AudioItem val$item;

    Podcast_1604923853_3f43d553ed$16(Podcast_1604923853_3f43d553ed outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Podcast_1604923853_3f43d553ed.access$4200(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null trackInfo still leads to dialog 2; artist, album and year become empty strings
        // instead of being read from it.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // All track-info fields are set before access$4000 runs and before showingTrackInfo turns
        // true.
        Podcast_1604923853_3f43d553ed.access$4000(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1604923853_3f43d553ed.access$4400(this$0);
        this$0.showDialog(2);
    }
}
