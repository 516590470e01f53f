/*
 * Closes dialog 3, resets the activity's track info to the item's own title and description with
 * the other fields blank, and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class ResetTrackInfoTask implements Runnable {
    final Audio409692 activity;
    final AudioItem item;
    
    ResetTrackInfoTask(Audio409692 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Unlike TrackMetadataListener, this path updates button visibility before filling the
        // fields and uses no fetched metadata.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.updateButtonVisibility();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.initSharePopup();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
