/*
 * Metadata callback that fills audio's track-info fields: title and description come from the
 * item, while artist, album and genre come from the received TrackInfo or are blank when it is
 * null. It then marks the info ready and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener {
   
    final Audio409696 audio;
    final AudioItem item;
    
    TrackInfoListener(Audio409696 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.trackInfoTitle = item.title;
        if(trackInfo != null) {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoGenre = trackInfo.genre;
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoGenre = "";
        }
        audio.trackInfoComment = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoText();
        
        audio.trackInfoReady = true;
        // Called here after trackInfoReady is set true, whereas ShowTrackInfoTask calls it before
        // filling the fields.
        audio.refreshTrackInfoState();
        audio.showDialog(2);
    }
}
