/*
 * Metadata callback for one AudioItem that fills the outer object's info fields from the track
 * metadata, or with empty strings when none arrived, and then shows dialog 2 after removing dialog
 * 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923360_f06c5c84c4$16 implements MetadataListener {
    
    final Podcast_1604923360_f06c5c84c4 this$0;
    
    final AudioItem val$item;
    
    Podcast_1604923360_f06c5c84c4$16(Podcast_1604923360_f06c5c84c4 podcast_1604923360_f06c5c84c4, AudioItem audioItem) {
        this.this$0 = podcast_1604923360_f06c5c84c4;
        this.val$item = audioItem;
    }
    
    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Podcast_1604923360_f06c5c84c4.access$4200(this.this$0);
        // Title and description always come from the item, not from the metadata.
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            // A null TrackInfo still leads to dialog 2, with blank artist, album and year.
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Podcast_1604923360_f06c5c84c4.access$4000(this.this$0);
        // The flag is set before access$4400 runs and before the dialog is shown.
        this.this$0.trackInfoLoaded = true;
        Podcast_1604923360_f06c5c84c4.access$4400(this.this$0);
        this.this$0.showDialog(2);
    }
}
