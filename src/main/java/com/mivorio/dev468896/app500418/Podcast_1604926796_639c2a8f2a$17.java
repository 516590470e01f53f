/*
 * Shows dialog 2 using only the item's own title and description. Dialog 3 is removed first, and
 * artist, album, year and shoutcast are cleared. Unlike the metadata listener, it calls
 * access$4400 before filling the fields rather than after setting showingTrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926796_639c2a8f2a$17
    implements Runnable
{

    final Podcast_1604926796_639c2a8f2a this$0;
    final AudioItem val$item;

    Podcast_1604926796_639c2a8f2a$17(Podcast_1604926796_639c2a8f2a podcast, AudioItem item)
    {
        this$0 = podcast;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Podcast_1604926796_639c2a8f2a.access$4200(this$0);
        Podcast_1604926796_639c2a8f2a.access$4400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604926796_639c2a8f2a.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
