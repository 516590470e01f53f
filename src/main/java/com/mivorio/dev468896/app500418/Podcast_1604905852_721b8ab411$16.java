/*
 * Metadata callback that fills the outer activity's track-info fields for one AudioItem, then
 * shows dialog 2 in place of dialog 3. Title and description always come from the item; artist,
 * album and year come from the TrackInfo, or are set to empty strings when it is null.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905852_721b8ab411$16
    implements MetadataListener
{

    final Podcast_1604905852_721b8ab411 outer;
    final AudioItem item;

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Podcast_1604905852_721b8ab411.access$4200(outer);
        outer.trackInfoTitle = item.title;
        if(trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // access$4000 runs only after every field is set, and showingTrackInfo becomes true before
        // access$4400 and showDialog run.
        Podcast_1604905852_721b8ab411.access$4000(outer);
        outer.showingTrackInfo = true;
        Podcast_1604905852_721b8ab411.access$4400(outer);
        outer.showDialog(2);
    }

    Podcast_1604905852_721b8ab411$16(Podcast_1604905852_721b8ab411 podcast_1604905852_721b8ab411, AudioItem audioitem)
    {
        outer = podcast_1604905852_721b8ab411;
        item = audioitem;
    }
}
