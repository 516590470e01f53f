/*
 * Runnable that shows dialog 2 for one AudioItem without metadata: it removes dialog 3, fills
 * title and description from the item and sets the other track-info fields to empty strings.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905852_721b8ab411$17
    implements Runnable
{

    final Podcast_1604905852_721b8ab411 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Podcast_1604905852_721b8ab411.access$4200(outer);
        // Unlike the metadata callback, this calls access$4400 before the fields are set and
        // before showingTrackInfo becomes true.
        Podcast_1604905852_721b8ab411.access$4400(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Podcast_1604905852_721b8ab411.access$4000(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    Podcast_1604905852_721b8ab411$17(Podcast_1604905852_721b8ab411 podcast_1604905852_721b8ab411, AudioItem audioitem)
    {
        outer = podcast_1604905852_721b8ab411;
        item = audioitem;
    }
}
