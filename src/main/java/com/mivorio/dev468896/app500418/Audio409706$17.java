/*
 * Fills the track-info fields of an Audio409706 once metadata for an AudioItem arrives, removing
 * dialog 3 and then showing dialog 2. Title and description always come from the item. Artist,
 * album and year come from the TrackInfo, or are blanked when it is null, and the Shoutcast field
 * is always cleared.
 */
package com.mivorio.dev468896.app500418;

final class Audio409706$17
    implements MetadataListener
{

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        outer.removeDialog(3);
        Audio409706.access$4900(outer);
        outer.trackInfoTitle = item.title;
        if (info != null)
        {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audio409706.access$4700(outer);
        outer.showingTrackInfo = true;
        Audio409706.access$5100(outer);
        outer.showDialog(2);
    }

    final Audio409706 outer;
    final AudioItem item;

    Audio409706$17(Audio409706 audio, AudioItem audioitem)
    {
        outer = audio;
        item = audioitem;
    }
}
