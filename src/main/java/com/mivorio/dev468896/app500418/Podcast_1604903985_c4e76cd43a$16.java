/*
 * Metadata callback for one AudioItem that fills the outer instance's info fields from the loaded
 * TrackInfo, marks the track info as loaded and switches dialogs. Title and location always come
 * from the item, and the remaining fields come from the TrackInfo when present.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903985_c4e76cd43a$16 implements MetadataListener {

    final Podcast_1604903985_c4e76cd43a this$0;
    final AudioItem val$item;

    Podcast_1604903985_c4e76cd43a$16(Podcast_1604903985_c4e76cd43a podcast_1604903985_c4e76cd43a, AudioItem audioItem) {
        this.this$0 = podcast_1604903985_c4e76cd43a;
        this.val$item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // close dialog 3 and show dialog 2 with the track details
        this.this$0.removeDialog(3);
        Podcast_1604903985_c4e76cd43a.access$4200(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null TrackInfo blanks artist, album and year with empty strings rather than nulls, and
        // infoComment is empty in both branches.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
            this.this$0.infoComment = "";
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
            this.this$0.infoComment = "";
        }
        this.this$0.infoLocation = this.val$item.location;
        Podcast_1604903985_c4e76cd43a.access$4000(this.this$0);
        // The flag is set only after every info field is filled and before showDialog(2), so the
        // dialog sees complete data.
        this.this$0.trackInfoLoaded = true;
        Podcast_1604903985_c4e76cd43a.access$4400(this.this$0);
        this.this$0.showDialog(2);
    }
}
