/*
 * Fills the owner's track-info fields from the track alone, leaving artist, album, genre and
 * comment empty, then marks the info ready and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoTask implements Runnable {
    final Audio409697 owner;
    final AudioItem track;

    ShowTrackInfoTask(Audio409697 audio, AudioItem item) {
    	owner = audio;
    	track = item;
    }

    @Override
    public final void run() {
    	owner.removeDialog(3);
        Audio409697.access$4900(owner);
        Audio409697.access$5100(owner);
    	owner.infoTitle = track.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = track.description;
        Audio409697.access$4700(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);        
    }
}
