/*
 * Runnable that fills audio's track-info fields from the AudioItem alone, blanking artist, album,
 * genre and comment, then updates the text, marks the info ready and replaces dialog 3 with dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoTask implements Runnable {
   
    final Audio409696 audio;
    final AudioItem item;
    
    ShowTrackInfoTask(Audio409696 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.refreshTrackInfoState();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoGenre = "";
        audio.trackInfoComment = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoText();
        
        audio.trackInfoReady = true;
        audio.showDialog(2);
    }
}
