/*
 * A Runnable for one AudioItem: it closes dialog 3 and opens dialog 2 with the item's title and
 * description and every other track-info field blank.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926837_df3ebda95f$17
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$4200(owner);
        // Here access$4400 runs before the fields are filled and before showingTrackInfo is set,
        // the reverse of the metadata listener's order.
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$4400(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$4000(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Podcast_1604926837_df3ebda95f owner;
    final com.mivorio.dev468896.app500418.AudioItem item;

    Podcast_1604926837_df3ebda95f$17(Podcast_1604926837_df3ebda95f podcast_1604926837_df3ebda95f, com.mivorio.dev468896.app500418.AudioItem audioitem)
    {
        owner = podcast_1604926837_df3ebda95f;
        item = audioitem;
    }
}
