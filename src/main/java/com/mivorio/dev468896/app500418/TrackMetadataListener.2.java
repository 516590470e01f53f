/*
 * Closes dialog 3 when metadata arrives, fills the activity's track info and shows dialog 2; title
 * and description come from the item, artist, album and year from the fetched result.
 */
package com.mivorio.dev468896.app500418;

final class TrackMetadataListener implements MetadataListener {
    final Audio409692 activity;
    final AudioItem item;

    TrackMetadataListener(Audio409692 activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left blank.
        if (info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.initSharePopup();
        activity.showingTrackInfo = true;
        activity.updateButtonVisibility();
        activity.showDialog(2);
    }
}
