/*
 * Runnable that closes dialog 3 and fills the track fields from the item alone, with artist,
 * album, year and shoutcast empty. It then marks the info as loaded and shows dialog 2. Unlike the
 * metadata callback, it refreshes the track view before setting the fields, not after.
 */
package com.mivorio.dev468896.app500418;

final class Audio409626$18
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio409626.clearTrackInfo(activity);
        Audio409626.refreshTrackView(activity);
        activity.title = item.title;
        activity.artist = "";
        activity.album = "";
        activity.year = "";
        activity.shoutcast = "";
        activity.description = item.description;
        Audio409626.updateTrackFields(activity);
        activity.infoLoaded = true;
        activity.showDialog(2);
    }

    final Audio409626 activity;
    final AudioItem item;

    Audio409626$18(Audio409626 audio409626, AudioItem audioitem)
    {
        activity = audio409626;
        item = audioitem;
    }
}
