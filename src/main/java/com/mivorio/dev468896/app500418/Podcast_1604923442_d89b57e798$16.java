/*
 * Fills the activity's track-info fields from the metadata loaded for one item, then replaces the
 * progress dialog with the track-info dialog.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923442_d89b57e798$16
        implements MetadataListener {

    Podcast_1604923442_d89b57e798$16(Podcast_1604923442_d89b57e798 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3 shows the loading progress, dialog 2 the track info.
        activity.removeDialog(3);
        activity.updateNotification();
        activity.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year, so no values from an earlier item stay
        // visible. Title and description always come from the item itself.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for this item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.setTextViewsFromAudioItem();
        
        // The activity records that track info is on screen and drops any pending deferred
        // metadata request before the dialog opens.
        activity.showingTrackInfo = true;
        activity.cancelGetMetadataLater();
        activity.showDialog(2);
    }
    
    private final Podcast_1604923442_d89b57e798 activity;
    
    private final AudioItem item;

}
