/*
 * Shows track info without metadata: it closes dialog 3, fills the activity's fields with the
 * item's title and description and empty strings for the rest, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoRunnable implements Runnable {
    final Podcast_1604926998_b42b5a149c activity;
    final AudioItem item;
    
    TrackInfoRunnable(Podcast_1604926998_b42b5a149c activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.handleTrackInfoResult();
        activity.updateTrackInfoView();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.getTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
