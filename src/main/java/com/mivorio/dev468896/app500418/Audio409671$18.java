/*
 * Shows the track-info dialog for an AudioItem without any fetched details: it closes dialog 3,
 * takes title and description from the item, blanks the other fields and opens dialog 2. Unlike
 * the callback path, access$5100 runs here before the fields are filled.
 */
package com.mivorio.dev468896.app500418;

final class Audio409671$18
 implements Runnable
{
    final Audio409671 owner;
    final  AudioItem item;
    
    Audio409671$18(Audio409671 audio409671, AudioItem audioitem)
    {
        owner = audio409671;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio409671.access$4900(owner);
        Audio409671.access$5100(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoGenre = "";
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        Audio409671.access$4700(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
