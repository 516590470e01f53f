/*
 * Metadata callback for one AudioItem that closes dialog 3, fills the owner's trackInfo fields
 * from the item and the loaded TrackInfo, sets showingTrackInfo and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906387_6911bf5c61$16 implements MetadataListener
{

    final Podcast_1604906387_6911bf5c61 owner;

    final AudioItem item;

    Podcast_1604906387_6911bf5c61$16(Podcast_1604906387_6911bf5c61 podcast_1604906387_6911bf5c61, AudioItem audioitem)
    {
        owner = podcast_1604906387_6911bf5c61;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        Podcast_1604906387_6911bf5c61.access$4200(owner);
        owner.trackInfoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year set to empty
        // strings so no values from an earlier track remain.
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Podcast_1604906387_6911bf5c61.access$4000(owner);
        owner.showingTrackInfo = true;
        Podcast_1604906387_6911bf5c61.access$4400(owner);
        owner.showDialog(2);
    }
}
