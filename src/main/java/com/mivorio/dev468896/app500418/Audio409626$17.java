/*
 * Metadata callback that closes dialog 3, clears the track info, fills the activity's fields from
 * the item and the loaded TrackInfo, then shows dialog 2. When trackinfo is null, artist, album
 * and year become empty strings instead of keeping earlier values. infoLoaded is set before the
 * view refresh and the dialog.
 */
package com.mivorio.dev468896.app500418;

final class Audio409626$17
    implements MetadataListener
{

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio409626.clearTrackInfo(activity);
        activity.title = item.title;
        if (trackinfo != null)
        {
            activity.artist = trackinfo.artist;
            activity.album = trackinfo.album;
            activity.year = trackinfo.year;
        } else
        {
            activity.artist = "";
            activity.album = "";
            activity.year = "";
        }
        activity.shoutcast = "";
        activity.description = item.description;
        Audio409626.updateTrackFields(activity);
        activity.infoLoaded = true;
        Audio409626.refreshTrackView(activity);
        activity.showDialog(2);
    }

    final Audio409626 activity;
    final AudioItem item;

    Audio409626$17(Audio409626 audio409626, AudioItem audioitem)
    {
        activity = audio409626;
        item = audioitem;
    }
}
