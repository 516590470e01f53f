/*
 * Shows the track-info dialog for one item without any fetched metadata.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923442_d89b57e798$17
        implements Runnable {

    Podcast_1604923442_d89b57e798$17(Podcast_1604923442_d89b57e798 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Dialog 3 shows the loading progress, dialog 2 the track info.
        activity.removeDialog(3);
        activity.updateNotification();
        // Unlike the metadata listener, this cancels the deferred request before the fields are
        // set.
        activity.cancelGetMetadataLater();
        activity.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are always blank here, so only the item's title and
        // description are filled in.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.setTextViewsFromAudioItem();
        
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Podcast_1604923442_d89b57e798 activity;
    
    private final AudioItem item;
}
