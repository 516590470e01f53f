package com.mivorio.dev468896.app500418;

/**
 * Fills the track-info fields from loaded metadata, then shows dialog 2.
 */
final class Podcast_1604924763_2ca7a7accf$16 implements MetadataListener {
    final Podcast_1604924763_2ca7a7accf this$0;
    final AudioItem val$item;

    Podcast_1604924763_2ca7a7accf$16(Podcast_1604924763_2ca7a7accf podcast, AudioItem audioItem) {
        this.this$0 = podcast;
        this.val$item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Podcast_1604924763_2ca7a7accf.access$4200(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null TrackInfo leaves artist, album and year as empty strings rather than null.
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
        Podcast_1604924763_2ca7a7accf.access$4000(this.this$0);
        // All fields are set before showDialog(2) so the dialog reads the new values.
        this.this$0.showingTrackInfo = true;
        Podcast_1604924763_2ca7a7accf.access$4400(this.this$0);
        this.this$0.showDialog(2);
    }
}
