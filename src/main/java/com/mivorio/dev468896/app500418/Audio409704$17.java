/*
 * Metadata callback for one AudioItem: it removes dialog 3, fills the owner's track-info fields
 * from the item and the loaded metadata, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409704$17 implements TrackInfoCallback {
    final Audio409704 owner;
    final AudioItem item;

  Audio409704$17(Audio409704 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio409704.access$4900(owner);
        owner.trackInfoTitle = item.title;
        // A null trackInfo sets artist, album and year to empty strings, so values left over from
        // an earlier track are not shown.
        if (trackInfo != null) {
        	owner.trackInfoArtist = trackInfo.artist;
        	owner.trackInfoAlbum = trackInfo.album;
        	owner.trackInfoYear = trackInfo.year;
        } else {
        	owner.trackInfoArtist = "";
        	owner.trackInfoAlbum = "";
        	owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audio409704.access$4700(owner);
        owner.showingTrackInfo = true;
        Audio409704.access$5100(owner);
        owner.showDialog(2);
    }
}
