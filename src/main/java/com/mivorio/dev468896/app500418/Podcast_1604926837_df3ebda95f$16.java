/*
 * On metadata for one AudioItem, it closes dialog 3, fills the owner's track-info fields from the
 * item and the metadata, marks track info as showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926837_df3ebda95f$16
    implements com.mivorio.dev468896.app500418.MetadataListener
{

    @Override
    public final void onMetadataLoaded(com.mivorio.dev468896.app500418.TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$4200(owner);
        owner.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog, with blank artist, album and year.
        if (trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // access$4000 runs only after every track-info field is set, and access$4400 runs only
        // after showingTrackInfo is true.
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$4000(owner);
        owner.showingTrackInfo = true;
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$4400(owner);
        owner.showDialog(2);
    }

    final Podcast_1604926837_df3ebda95f owner;
    final com.mivorio.dev468896.app500418.AudioItem item;

    Podcast_1604926837_df3ebda95f$16(Podcast_1604926837_df3ebda95f podcast_1604926837_df3ebda95f, com.mivorio.dev468896.app500418.AudioItem audioitem)
    {
        owner = podcast_1604926837_df3ebda95f;
        item = audioitem;
    }
}
