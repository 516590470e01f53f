/*
 * Fills the Audio409703 track info fields from loaded metadata and the stored item, then removes
 * dialog 3, refreshes the list and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

// Shows the track info dialog once the metadata is loaded.
final class Audio409703$17 implements MetadataListener {
    final Audio409703 audio;
    final AudioItem item;

    Audio409703$17(Audio409703 paramAudio, AudioItem paramAudioItem) {
        audio = paramAudio;
        item = paramAudioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo downloadResult) {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (downloadResult != null) {
            audio.trackInfoArtist = downloadResult.artist;
            audio.trackInfoAlbum = downloadResult.album;
            audio.trackInfoYear = downloadResult.year;
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        // The labels update only after every field is set, so they show this item's values.
        audio.updateTrackInfoLabels();
        audio.showingTrackInfo = true;
        audio.refreshList();
        audio.showDialog(2);
    }
}
