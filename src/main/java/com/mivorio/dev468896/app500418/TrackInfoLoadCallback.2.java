/*
 * Receives loaded track metadata, closes dialog 3, fills the owner's info fields and shows dialog
 * 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadCallback implements MetadataListener {
    final Audio409697 owner;
    final AudioItem track;

    TrackInfoLoadCallback(Audio409697 audio, AudioItem item) {
        owner = audio;
        track = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
    	owner.removeDialog(3);
        Audio409697.access$4900(owner);
        owner.infoTitle = track.title;
        // A null result still shows the dialog, with artist, album and genre set to empty strings;
        // only title and description come from the track itself.
        if(info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = track.description;
        Audio409697.access$4700(owner);
        owner.trackInfoReady = true;
        Audio409697.access$5100(owner);
        owner.showDialog(2);        
    }
}
