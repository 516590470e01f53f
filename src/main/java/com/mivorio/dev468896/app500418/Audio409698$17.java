/*
 * Runs once the item's metadata is ready: it closes dialog 3, clears the activity's loading state,
 * writes the track fields into the activity, refreshes the views, prepares the dialog and then
 * opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

// Fills in the track info dialog from the loaded metadata and shows it
final class TrackInfoListener
    implements MetadataListener
{

    TrackInfoListener(final Audio409698 activity, final AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo cachedTrackInfo)
    {
        activity.removeDialog(3);
        activity.clearLoadingState();
        activity.trackInfoTitle = item.title;
        // With no cached info, artist, album and year are set to empty strings, so values from an
        // earlier track never carry over.
        if (cachedTrackInfo != null)
        {
            activity.trackInfoArtist = cachedTrackInfo.artist;
            activity.trackInfoAlbum = cachedTrackInfo.album;
            activity.trackInfoYear = cachedTrackInfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }

    final Audio409698 activity;
    final AudioItem item;
}
