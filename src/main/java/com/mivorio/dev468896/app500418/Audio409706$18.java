/*
 * Runnable that shows dialog 2 for an AudioItem without fetched metadata. It removes dialog 3,
 * takes title and description from the item, and blanks artist, album, year and Shoutcast.
 */
package com.mivorio.dev468896.app500418;

final class Audio409706$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audio409706.access$4900(outer);
        // Unlike the metadata listener, this calls access$5100 before the fields are set, not
        // after.
        Audio409706.access$5100(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audio409706.access$4700(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audio409706 outer;
    final AudioItem item;

    Audio409706$18(Audio409706 audio, AudioItem audioitem)
    {
        outer = audio;
        item = audioitem;
    }
}
