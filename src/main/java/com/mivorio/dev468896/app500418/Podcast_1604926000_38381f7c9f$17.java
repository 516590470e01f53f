/*
 * Task that shows track info without metadata. It closes dialog 3, fills only the title and
 * description from the item, blanks the other fields, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926000_38381f7c9f$17
    implements Runnable
{
    final Podcast_1604926000_38381f7c9f this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Podcast_1604926000_38381f7c9f.access$4200(this$0);
        // Unlike the metadata callback, this path calls access$4400 before the fields are filled
        // rather than after.
        Podcast_1604926000_38381f7c9f.access$4400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604926000_38381f7c9f.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Podcast_1604926000_38381f7c9f$17(Podcast_1604926000_38381f7c9f activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
