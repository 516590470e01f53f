/*
 * Runnable tied to one AudioItem: it removes dialog 3 and calls access$4900 and access$5100 on
 * Audio409641. Then it fills the track-info fields from the item's title and description, with
 * artist, album, year and shoutcast blanked, and calls access$4700. Last, it marks track info as
 * showing and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409641$18
implements Runnable
{
    final Audio409641 outer;
    final AudioItem val$item;

    Audio409641$18(Audio409641 audio409641, AudioItem audioitem)
    {
        outer = audio409641;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audio409641.access$4900(outer);
        Audio409641.access$5100(outer);
        outer.trackInfoTitle = val$item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        Audio409641.access$4700(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
