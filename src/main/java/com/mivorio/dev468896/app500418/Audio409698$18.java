/*
 * Closes dialog 3, clears the loading state, blanks the artist, album, year and shoutcast fields,
 * then refreshes the views and opens dialog 2. Unlike TrackInfoListener, it calls
 * prepareTrackInfoDialog before the fields are set instead of after the views are updated.
 */
package com.mivorio.dev468896.app500418;

// Shows the track info dialog with only the item's own title and description
final class TrackInfoFallback
    implements Runnable
{

    TrackInfoFallback(final Audio409698 activity, final AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.clearLoadingState();
        activity.prepareTrackInfoDialog();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio409698 activity;
    final AudioItem item;
}
