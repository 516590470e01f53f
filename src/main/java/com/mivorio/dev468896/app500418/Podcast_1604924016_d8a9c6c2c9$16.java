/*
 * Metadata callback that fills the activity's track-info fields from the loaded TrackInfo, or with
 * blanks when none arrived, then marks track info as shown and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924016_d8a9c6c2c9$16 implements MetadataListener
{

    @Override
    public final void onMetadataLoaded(final TrackInfo info)
    {
        activity.removeDialog(3);
        Podcast_1604924016_d8a9c6c2c9.access$4200(activity);
        activity.trackInfoTitle = item.title;
        // A null info still shows the dialog, with artist, album and year set to empty strings so
        // no earlier track's values remain.
        if(info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        // The description comes from the item, not from the metadata.
        activity.trackInfoDescription = item.description;
        Podcast_1604924016_d8a9c6c2c9.access$4000(activity);
        activity.showingTrackInfo = true;
        Podcast_1604924016_d8a9c6c2c9.access$4400(activity);
        activity.showDialog(2);
    }

    Podcast_1604924016_d8a9c6c2c9$16(Podcast_1604924016_d8a9c6c2c9 podcastActivity, AudioItem audioitem)
    {
        activity = podcastActivity;
        item = audioitem;
    }

    final Podcast_1604924016_d8a9c6c2c9 activity;
    final AudioItem item;
}
