/*
 * Metadata listener for one AudioItem. It closes dialog 3, fills the outer object's info fields
 * from the item and the loaded track info, sets infoShowing and shows dialog 2; the outer helper
 * calls run in a fixed order around these writes.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923935_6873f2b429$16 implements MetadataListener {
    final Podcast_1604923935_6873f2b429 outer;
    final AudioItem item;

    Podcast_1604923935_6873f2b429$16(Podcast_1604923935_6873f2b429 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Podcast_1604923935_6873f2b429.access$4200(this.outer);
        outer.infoTitle = item.title;
        // A null trackInfo leaves artist, album and year as empty strings instead of null.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoShoutcast = "";
        outer.infoDescription = item.description;
        Podcast_1604923935_6873f2b429.access$4000(this.outer);
        outer.infoShowing = true;
        Podcast_1604923935_6873f2b429.access$4400(this.outer);
        outer.showDialog(2);
    }
}
