/*
 * Callback that fills the activity's track-info fields once metadata arrives and then shows dialog
 * 2 in place of dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Audio409630TrackInfoCallback implements TrackInfoCallback {
    final Audio409630 activity;
    final AudioItem item;

    Audio409630TrackInfoCallback(Audio409630 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio409630.access$4900(activity);
        activity.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, and the title and description always come from
        // the item, never from the metadata.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audio409630.access$4700(activity);
        activity.showingTrackInfo = true;
        Audio409630.access$5100(activity);
        activity.showDialog(2);
    }
}
