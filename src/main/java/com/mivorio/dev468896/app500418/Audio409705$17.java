/*
 * When metadata for a track arrives, closes dialog 3, stops retrieval and fills the activity's
 * info fields from trackInfo and the item, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409705$17 implements MetadataListener {
    final AudioItem item;
    final Audio409705 activity;

    Audio409705$17(Audio409705 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.cancelMetadataRetrieval();
        this.activity.infoTitle = this.item.title;
        // A null trackInfo still opens the dialog, with artist, album and genre set to empty
        // strings.
        if(trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }

        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.prepareTrackInfoDialog();
        // The flag is set before updatePlayerControls, so the controls refresh with the info
        // dialog marked as showing.
        this.activity.showingTrackInfo = true;
        this.activity.updatePlayerControls();
        this.activity.showDialog(2);
    }
}
