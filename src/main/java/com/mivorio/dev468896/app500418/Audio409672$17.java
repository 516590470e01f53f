/*
 * Handles loaded track metadata by closing dialog 3 and filling the outer activity's track-info
 * fields from the item and the TrackInfo. It then sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409672$17 implements TrackInfoCallback {
    final Audio409672 outer;
    final AudioItem item;

    Audio409672$17(Audio409672 audio, AudioItem audioItem) {
        this.outer = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.updateNetworkType();
        this.outer.trackInfoTitle = this.item.title;
        // A null TrackInfo blanks artist, album and year, so the dialog never shows values left
        // over from an earlier track.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoWarning();
        this.outer.showingTrackInfo = true;
        this.outer.enableRadioButtonsExceptOnCombinedPlaylistFragment();
        this.outer.showDialog(2);
    }
}
