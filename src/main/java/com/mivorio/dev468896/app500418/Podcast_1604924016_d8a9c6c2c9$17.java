package com.mivorio.dev468896.app500418;

/**
 * Runnable that shows track info for an item without metadata: it removes dialog 3, blanks artist,
 * album, year and shoutcast, takes title and description from the item, and shows dialog 2.
 */
final class Podcast_1604924016_d8a9c6c2c9$17 implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Podcast_1604924016_d8a9c6c2c9.access$4200(activity);
        // access$4400 runs here before the fields are filled, whereas the metadata callback runs
        // it after setting showingTrackInfo.
        Podcast_1604924016_d8a9c6c2c9.access$4400(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Podcast_1604924016_d8a9c6c2c9.access$4000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Podcast_1604924016_d8a9c6c2c9$17(Podcast_1604924016_d8a9c6c2c9 podcastActivity, AudioItem audioitem)
    {
        activity = podcastActivity;
        item = audioitem;
    }

    final Podcast_1604924016_d8a9c6c2c9 activity;
    final AudioItem item;
}
