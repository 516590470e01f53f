/*
 * Fills the activity's track-info fields when metadata arrives for one track: it closes dialog 3,
 * clears old info, takes title and description from the track and artist, album and year from the
 * metadata, then refreshes views and list and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoLoadedListener implements MetadataListener {
    final Audio409622 activity;
    final AudioItem track;

    TrackInfoLoadedListener(Audio409622 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio409622.resetTrackInfo(activity);

        activity.trackInfoTitle = track.title;
        // Null metadata still opens the dialog, showing only the title and description with blank
        // artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.description;
        Audio409622.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio409622.refreshList(activity);
        activity.showDialog(2);
    }
}
