/*
 * Fills the outer screen's track-info fields when metadata for one AudioItem arrives, then removes
 * dialog 3 and shows dialog 2. Title and description come from the item. Artist, album and year
 * come from the TrackInfo, or are blanked when it is null, and the shoutcast field is always
 * cleared.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903742_3e43aa5ba3$16 implements MetadataListener {
    final Podcast_1604903742_3e43aa5ba3 this$0;
    final AudioItem val$item;
    
    Podcast_1604903742_3e43aa5ba3$16(
            final Podcast_1604903742_3e43aa5ba3 this$0,
            final AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoState();
        this.this$0.trackInfoTitle = this.val$item.title;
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
        // The views are refreshed only after every field is assigned. showingTrackInfo is set
        // before the dialog is prepared and shown.
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.prepareTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
