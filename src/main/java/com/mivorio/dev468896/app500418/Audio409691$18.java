/*
 * Shows dialog 2 with only the item's title and path, clearing the other track-info fields. Dialog
 * 3 is removed and the loader stopped first. Unlike the metadata callback, it invalidates the
 * dialog before the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class Audio409691$18 implements Runnable {

    final Audio409691 audio;
    final AudioItem item;

Audio409691$18(Audio409691 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.stopTrackInfoLoader();
        audio.invalidateTrackInfoDialog();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = "";
        audio.trackInfoPath = item.path;
        audio.updateTrackInfoText();
        audio.trackInfoReady = true;
        audio.showDialog(2);
    }
}
