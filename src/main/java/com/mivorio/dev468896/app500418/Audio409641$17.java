package com.mivorio.dev468896.app500418;

/**
 * Fills the track-info fields from loaded metadata and replaces dialog 3 with dialog 2.
 */
final class Audio409641$17
implements MetadataListener
{
    final Audio409641 outer;
    final AudioItem val$item;

    Audio409641$17(Audio409641 audio409641, AudioItem audioitem)
    {
        outer = audio409641;
        val$item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audio409641.access$4900(outer);
        outer.trackInfoTitle = val$item.title;
        // Null metadata blanks these fields so values from a previous item never carry over.
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // Cleared in both branches, since this path has no shoutcast data.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        Audio409641.access$4700(outer);
        outer.showingTrackInfo = true;
        Audio409641.access$5100(outer);
        outer.showDialog(2);
    }
}
