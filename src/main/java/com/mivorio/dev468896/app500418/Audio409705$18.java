/*
 * Opens the track info dialog without metadata: after closing dialog 3 and stopping retrieval it
 * shows only the item's title and description, with artist, album, genre and comment blank.
 */
package com.mivorio.dev468896.app500418;

final class Audio409705$18 implements Runnable {
    final AudioItem item;
    final Audio409705 activity;

    Audio409705$18(Audio409705 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.cancelMetadataRetrieval();
        // Controls are refreshed here, before showingTrackInfo is set to true.
        this.activity.updatePlayerControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
