/*
 * Runnable that shows the same dialog 2 as the metadata callback, but fills only the item's title
 * and description and clears artist, album, year and shoutcast to empty strings.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906387_6911bf5c61$17 implements Runnable
{
    final Podcast_1604906387_6911bf5c61 owner;

    final AudioItem item;

    Podcast_1604906387_6911bf5c61$17(Podcast_1604906387_6911bf5c61 podcast_1604906387_6911bf5c61, AudioItem audioitem)
    {
        owner = podcast_1604906387_6911bf5c61;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Podcast_1604906387_6911bf5c61.access$4200(owner);
        // Unlike the metadata callback, access$4400 runs here before the fields are filled, not
        // after access$4000.
        Podcast_1604906387_6911bf5c61.access$4400(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Podcast_1604906387_6911bf5c61.access$4000(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
