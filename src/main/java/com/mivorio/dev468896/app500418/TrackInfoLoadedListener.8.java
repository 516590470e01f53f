/*
 * Fills the owner's track fields when metadata for an item arrives, taking artist, album and genre
 * from it or leaving them empty when it is null. It then starts the track-info download and the
 * foreground service and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements TrackInfoCallback {
    final Podcast_1604926121_21be228623 owner;

    final AudioItem item;

    TrackInfoLoadedListener(Podcast_1604926121_21be228623 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.discardTrackDownload();

        owner.trackTitle = item.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        // The comment is always cleared, whatever the metadata holds.
        owner.trackComment = "";
        owner.trackUrl = item.url;

        owner.downloadTrackInfo();
        owner.trackInfoShown = true;
        owner.startForegroundService();
        owner.showDialog(2);
    }
}
