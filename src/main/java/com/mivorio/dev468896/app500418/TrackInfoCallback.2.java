/*
 * Once metadata for an AudioItem arrives, this callback closes dialog 3, fills the activity's
 * track-info fields from the item and the TrackInfo, and opens dialog 2 to show them.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoCallback implements MetadataListener {
    final Podcast_1604926998_b42b5a149c activity;
    final AudioItem item;
    
    TrackInfoCallback(Podcast_1604926998_b42b5a149c activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(3);
        activity.handleTrackInfoResult();
        activity.trackInfoTitle = item.title;
        // A null TrackInfo sets artist, album and year to empty strings rather than null.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.getTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoView();
        activity.showDialog(2);
    }
}
