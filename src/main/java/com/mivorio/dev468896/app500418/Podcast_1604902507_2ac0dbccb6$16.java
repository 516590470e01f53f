/*
 * Metadata callback tied to one AudioItem. It removes dialog 3, fills the outer instance's info
 * fields and sets trackInfoReady before showing dialog 2, so the fields are ready when that dialog
 * opens.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604902507_2ac0dbccb6$16 implements MetadataListener
{
    final Podcast_1604902507_2ac0dbccb6 this$0;
    final AudioItem val$item;

    Podcast_1604902507_2ac0dbccb6$16(final Podcast_1604902507_2ac0dbccb6 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Podcast_1604902507_2ac0dbccb6.access$4200(this.this$0);
        // Title and description always come from the item rather than the metadata, and the
        // comment is always cleared.
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Podcast_1604902507_2ac0dbccb6.access$4000(this.this$0);
        this.this$0.trackInfoReady = true;
        Podcast_1604902507_2ac0dbccb6.access$4400(this.this$0);
        this.this$0.showDialog(2);
    }
}
