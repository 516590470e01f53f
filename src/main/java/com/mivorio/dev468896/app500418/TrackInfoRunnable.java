/*
 * Shows track info for one track from its title and description alone, blanking artist, album,
 * year and trackInfoShoutcast. Unlike the metadata listener it refreshes the list before filling
 * the fields, then opens dialog 2 after closing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoRunnable implements Runnable {
    final Audio409622 activity;
    final AudioItem track;

    TrackInfoRunnable(Audio409622 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio409622.resetTrackInfo(activity);
        Audio409622.refreshList(activity);
        activity.trackInfoTitle = track.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.description;
        Audio409622.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
