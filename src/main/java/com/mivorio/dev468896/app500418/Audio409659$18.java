/*
 * Runnable that fills track info from the item alone, with artist, album, year and Shoutcast left
 * empty, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409659$18
    implements Runnable
{

    final Audio409659 audio;
    final AudioItem item;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        // Progress is reset before the refresh here, whereas the metadata callback resets it
        // afterwards.
        audio.resetTrackProgress();
        audio.trackTitle = item.title;
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.description;
        audio.refreshTrackInfo();
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }

    Audio409659$18(Audio409659 audio409659, AudioItem audioitem)
    {
        audio = audio409659;
        item = audioitem;
    }
}
