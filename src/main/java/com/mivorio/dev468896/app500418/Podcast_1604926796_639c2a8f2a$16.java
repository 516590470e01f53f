/*
 * Fills the podcast's trackInfo fields once metadata for one item arrives. The title and
 * description come from the item and the artist, album and year from the TrackInfo. It then sets
 * showingTrackInfo and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926796_639c2a8f2a$16
    implements MetadataListener
{

    final Podcast_1604926796_639c2a8f2a this$0;
    final AudioItem val$item;

    Podcast_1604926796_639c2a8f2a$16(Podcast_1604926796_639c2a8f2a podcast, AudioItem item)
    {
        this$0 = podcast;
        val$item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        this$0.removeDialog(3);
        Podcast_1604926796_639c2a8f2a.access$4200(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo leaves artist, album and year as empty strings, so the dialog never
        // gets null from this path.
        if (info != null)
        {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        }
        else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, whether or not metadata was found.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Podcast_1604926796_639c2a8f2a.access$4000(this$0);
        this$0.showingTrackInfo = true;
        Podcast_1604926796_639c2a8f2a.access$4400(this$0);
        this$0.showDialog(2);
    }
}
