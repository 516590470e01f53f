/*
 * Shows the track-info dialog for one AudioItem without any metadata. It removes dialog 3, takes
 * the title and description from the item, blanks artist, album, year and shoutcast, and then
 * shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903742_3e43aa5ba3$17 implements Runnable {
    final Podcast_1604903742_3e43aa5ba3 this$0;
    final AudioItem val$item;
    
    Podcast_1604903742_3e43aa5ba3$17(
            final Podcast_1604903742_3e43aa5ba3 this$0,
            final AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoState();
        // Unlike the metadata path, the dialog is prepared here before the fields are set.
        // updateTrackInfoViews afterwards pushes the new values into the views.
        this.this$0.prepareTrackInfoDialog();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
