/*
 * Metadata callback for one audio item. It closes dialog 3, fills the activity's track info fields
 * from the loaded TrackInfo and the item, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409635$17 implements MetadataListener {
    final Audio409635 activity;
    final AudioItem item;

    Audio409635$17(Audio409635 audio409635, AudioItem i) {
        this.activity = audio409635;
        this.item = i;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.hideLoadingIndicator();
        this.activity.infoTitle = this.item.title;
        // With no metadata, artist, album and year are set to empty strings, so values from a
        // previous track are not carried over.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        // The views are updated before the loaded flag is set, and the dialog is reset before it
        // is shown.
        this.activity.updateTrackInfoViews();
        this.activity.trackInfoLoaded = true;
        this.activity.resetTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
