/*
 * Opens the track info for the stored item without metadata: title and description come from the
 * item, and the other fields are set to empty strings.
 */
package com.mivorio.dev468896.app500418;

final class Audio409703$18 implements Runnable {
    final Audio409703 audio;
    final AudioItem item;

    Audio409703$18(Audio409703 paramAudio, AudioItem paramAudioItem) {
        audio = paramAudio;
        item = paramAudioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        // Unlike the metadata callback, the list is refreshed before the fields are set.
        audio.refreshList();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoLabels();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
