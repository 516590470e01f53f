/*
 * Fills the owner's track-info fields from metadata loaded for one item and then shows dialog 2.
 * Dialog 3 is removed and the loader stopped first. A null result leaves artist, album and year
 * empty. Title and path always come from the item, and the description is always cleared.
 */
package com.mivorio.dev468896.app500418;

final class Audio409691$17 implements TrackInfoCallback {

    final Audio409691 audio;
    final AudioItem item;

Audio409691$17(Audio409691 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.stopTrackInfoLoader();
        audio.trackInfoTitle = item.title;
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoYear = trackInfo.year;
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoDescription = "";
        audio.trackInfoPath = item.path;
        audio.updateTrackInfoText();
        // The ready flag is set after the text is rebuilt and before the dialog is invalidated and
        // shown.
        audio.trackInfoReady = true;
        audio.invalidateTrackInfoDialog();
        audio.showDialog(2);
    }
}
