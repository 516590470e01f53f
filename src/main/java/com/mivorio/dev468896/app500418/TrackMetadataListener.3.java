/*
 * Metadata callback bound to one AudioItem that fills the outer screen's track-info fields and
 * then shows dialog 2. Title and description always come from the item, and artist, album and year
 * come from the loaded TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class TrackMetadataListener implements MetadataListener {
    final Podcast_1604918213_a2c4450f1c this$0;
    final AudioItem val$item;

    TrackMetadataListener(Podcast_1604918213_a2c4450f1c podcast_1604918213_a2c4450f1c, AudioItem audioItem) {
        this.this$0 = podcast_1604918213_a2c4450f1c;
        this.val$item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Podcast_1604918213_a2c4450f1c.access$4200(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null trackInfo still opens the dialog, with artist, album and year set to "".
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Podcast_1604918213_a2c4450f1c.access$4000(this.this$0);
        this.this$0.showingTrackInfo = true;
        // Unlike ShowTrackInfoRunnable, access$4400 runs here only after the fields and
        // showingTrackInfo are set.
        Podcast_1604918213_a2c4450f1c.access$4400(this.this$0);
        this.this$0.showDialog(2);
    }
}
