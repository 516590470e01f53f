/*
 * Fallback for one audio item when no metadata is available. It closes dialog 3, fills only the
 * title and description from the item with the other fields left blank, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409635$18 implements Runnable {
    final Audio409635 activity;
    final AudioItem item;

    Audio409635$18(Audio409635 audio409635, AudioItem i) {
        this.activity = audio409635;
        this.item = i;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.hideLoadingIndicator();
        // Here the dialog is reset before the fields are written, whereas the metadata callback
        // resets it after updating them.
        this.activity.resetTrackInfoDialog();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfoViews();
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
