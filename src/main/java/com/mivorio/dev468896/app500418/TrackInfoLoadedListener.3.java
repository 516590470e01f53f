/*
 * Metadata callback that swaps the owner's progress dialog for the track-info dialog for one item.
 * Artist, album and year come from the loaded TrackInfo, while title and description come from the
 * item.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements MetadataListener {

    final Audio409639 owner;
    final AudioItem item;

    TrackInfoLoadedListener(Audio409639 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3: progress, dialog 2: track info
        owner.removeDialog(3);
        Audio409639.clearTrackInfo(owner);
        owner.trackInfoTitle = item.title;
        // A null TrackInfo is treated as no metadata, so the three fields become empty strings
        // rather than null.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always blanked, because a plain metadata lookup has no stream
        // data to fill it.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audio409639.refreshTrackInfo(owner);
        owner.trackInfoShowing = true;
        // Unlike the no-metadata runnable, this path calls prepareTrackInfo after the fields are
        // set and refreshed.
        Audio409639.prepareTrackInfo(owner);
        owner.showDialog(2);
    }
}
