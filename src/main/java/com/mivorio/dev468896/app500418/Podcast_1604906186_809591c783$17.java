/*
 * Fallback that shows dialog 2 with only the item's title and description and empties all other
 * track-info fields.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906186_809591c783$17
implements java.lang.Runnable
{
    final Podcast_1604906186_809591c783 this$0;
    final AudioItem val$item;

    Podcast_1604906186_809591c783$17(Podcast_1604906186_809591c783 paramPodcast_1604906186_809591c783, AudioItem paramAudioItem)
    {
        this$0 = paramPodcast_1604906186_809591c783;
        val$item = paramAudioItem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Podcast_1604906186_809591c783.access$4200(this$0);
        // Unlike the $16 callback, access$4400 runs here before the fields are filled and before
        // showingTrackInfo is set.
        Podcast_1604906186_809591c783.access$4400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604906186_809591c783.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
