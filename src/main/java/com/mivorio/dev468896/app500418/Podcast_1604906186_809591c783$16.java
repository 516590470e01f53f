/*
 * Metadata callback for one AudioItem that fills the outer object's track-info fields from the
 * TrackInfo and the item, then closes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906186_809591c783$16
implements MetadataListener
{
    final Podcast_1604906186_809591c783 this$0;
    final AudioItem val$item;

    Podcast_1604906186_809591c783$16(Podcast_1604906186_809591c783 paramPodcast_1604906186_809591c783, AudioItem paramAudioItem)
    {
        this$0 = paramPodcast_1604906186_809591c783;
        val$item = paramAudioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo paramTrackInfo)
    {
        this$0.removeDialog(3);
        Podcast_1604906186_809591c783.access$4200(this$0);
        // The title and description always come from the item, not from the loaded metadata.
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo leaves the artist, album and year empty, matching the fallback in the
        // $17 runnable.
        if (paramTrackInfo != null)
        {
            this$0.trackInfoArtist = paramTrackInfo.artist;
            this$0.trackInfoAlbum = paramTrackInfo.album;
            this$0.trackInfoYear = paramTrackInfo.year;
        }
        else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604906186_809591c783.access$4000(this$0);
        // Every field is set before the flag, the access calls and showDialog(2), so whatever
        // dialog 2 reads already holds the new values.
        this$0.showingTrackInfo = true;
        Podcast_1604906186_809591c783.access$4400(this$0);
        this$0.showDialog(2);
    }
}
