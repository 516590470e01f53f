/*
 * Metadata callback for one audio item. It closes dialog 3, fills the outer screen's track fields
 * from the item and the loaded TrackInfo, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924277_bf6e28895c$16
    implements MetadataListener
{

    final AudioItem val$item;
    final Podcast_1604924277_bf6e28895c this$0;

    Podcast_1604924277_bf6e28895c$16(Podcast_1604924277_bf6e28895c podcast, AudioItem audioitem)
    {
        this$0 = podcast;
        val$item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Podcast_1604924277_bf6e28895c.access$4200(this$0);
        this$0.trackTitle = val$item.title;
        // A null TrackInfo blanks artist, album and year rather than keeping values from the track
        // shown before. The shoutcast field is always cleared.
        if(trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackYear = trackinfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$item.description;
        Podcast_1604924277_bf6e28895c.access$4000(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1604924277_bf6e28895c.access$4400(this$0);
        this$0.showDialog(2);
    }
}
