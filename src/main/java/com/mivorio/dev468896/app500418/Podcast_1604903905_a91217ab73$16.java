/*
 * Metadata callback that closes dialog 3, refills the activity's track info fields and opens
 * dialog 2; title and description always come from the item, while artist, album and year come
 * from the metadata, or are blank when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604903905_a91217ab73$16 implements MetadataListener
{
    final Podcast_1604903905_a91217ab73 activity;
    final AudioItem item;

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The fields are set before the artwork and the dialog so that both show the new values.
        activity.generateArtwork();
        activity.showingTrackInfo = true;
        activity.updateActionBar();
        activity.showDialog(2);
    }

    Podcast_1604903905_a91217ab73$16(Podcast_1604903905_a91217ab73 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
