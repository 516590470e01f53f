/*
 * Fallback that shows track info for one audio item without metadata. It closes dialog 3, takes
 * title and description from the item, blanks the other track fields and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924277_bf6e28895c$17
    implements Runnable
{

    final AudioItem val$item;
    final Podcast_1604924277_bf6e28895c this$0;

    Podcast_1604924277_bf6e28895c$17(Podcast_1604924277_bf6e28895c podcast, AudioItem audioitem)
    {
        this$0 = podcast;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Podcast_1604924277_bf6e28895c.access$4200(this$0);
        // Unlike the metadata listener, this calls access$4400 before the fields are filled and
        // before access$4000, not after them.
        Podcast_1604924277_bf6e28895c.access$4400(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$item.description;
        Podcast_1604924277_bf6e28895c.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
