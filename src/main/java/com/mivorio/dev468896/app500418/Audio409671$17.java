/*
 * Fills the owner's track-info fields once track info arrives, then replaces dialog 3 with dialog
 * 2. Title and description always come from the AudioItem. Artist, album and genre come from the
 * callback, or are blank when it delivers null, and the comment is always blank.
 */
package com.mivorio.dev468896.app500418;

final class Audio409671$17
 implements TrackInfoCallback
{
    final Audio409671 owner;
    final  AudioItem item;
    
    Audio409671$17(Audio409671 audio409671, AudioItem audioitem)
    {
        owner = audio409671;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audio409671.access$4900(owner);
        owner.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoGenre = trackinfo.genre;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoGenre = "";
        }
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        Audio409671.access$4700(owner);
        owner.showingTrackInfo = true;
        Audio409671.access$5100(owner);
        owner.showDialog(2);
    }
}
