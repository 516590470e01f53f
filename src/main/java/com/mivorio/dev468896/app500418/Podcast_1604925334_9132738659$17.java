/*
 * Fallback that needs no metadata and is bound to one AudioItem. It removes dialog 3, fills
 * outer's track fields with only the item's title and path and blanks the rest, marks info as
 * requested and shows dialog 2; unlike the metadata callback, it calls access$4400 before setting
 * the fields.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925334_9132738659$17
    implements Runnable
{

    final Podcast_1604925334_9132738659 outer;
    final AudioItem item;

    Podcast_1604925334_9132738659$17(Podcast_1604925334_9132738659 podcast, final AudioItem item)
    {
        outer = podcast;
        this.item = item;
    }

    @Override public final void run()
    {
        outer.removeDialog(3);
        Podcast_1604925334_9132738659.access$4200(outer);
        Podcast_1604925334_9132738659.access$4400(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackPath = item.path;
        Podcast_1604925334_9132738659.access$4000(outer);
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }
}
