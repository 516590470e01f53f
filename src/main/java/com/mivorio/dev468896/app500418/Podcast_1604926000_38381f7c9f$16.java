/*
 * Metadata callback for one audio item: it closes dialog 3, fills the activity's track-info fields
 * from the item and the loaded metadata, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926000_38381f7c9f$16
    implements MetadataListener
{
    final Podcast_1604926000_38381f7c9f this$0;
    final AudioItem val$item;

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Podcast_1604926000_38381f7c9f.access$4200(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings
        // instead of left at old values.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604926000_38381f7c9f.access$4000(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1604926000_38381f7c9f.access$4400(this$0);
        // The fields and the showingTrackInfo flag are set before this call, so the dialog sees
        // the new values.
        this$0.showDialog(2);
    }

    Podcast_1604926000_38381f7c9f$16(Podcast_1604926000_38381f7c9f activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
