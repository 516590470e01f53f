/*
 * Metadata callback that rebuilds the activity's track info from the item and the loaded metadata,
 * then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409659$17
    implements MetadataListener
{

    final Audio409659 audio;
    final AudioItem item;

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.trackTitle = item.title;
        // With null metadata, artist, album and year are set empty rather than kept; title,
        // description and the empty Shoutcast field come from the item either way.
        if(trackinfo != null)
        {
            audio.trackArtist = trackinfo.artist;
            audio.trackAlbum = trackinfo.album;
            audio.trackYear = trackinfo.year;
        } else
        {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackDescription = item.description;
        audio.refreshTrackInfo();
        audio.trackInfoShowing = true;
        audio.resetTrackProgress();
        audio.showDialog(2);
    }

    Audio409659$17(Audio409659 audio409659, AudioItem audioitem)
    {
        audio = audio409659;
        item = audioitem;
    }
}
