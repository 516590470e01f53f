/*
 * Fills the activity's track info fields when metadata arrives, then removes dialog 3 and shows
 * dialog 2. Title and description always come from the item, while artist, album and year come
 * from the metadata.
 */
package com.mivorio.dev468896.app500418;

final class Audio409633$17 implements MetadataListener {

    Audio409633$17(Audio409633 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.trackInfoTitle = item.title;
        // A null result still opens the dialog, with blank artist, album and year and only the
        // item's own text.
        if(trackInfo != null) {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoYear = trackInfo.year;
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.prepareTrackInfoDialog();
        audio.showDialog(2);
    }

    final Audio409633 audio;
    final AudioItem item;
}
