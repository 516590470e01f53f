package com.mivorio.dev468896.app500418;

final class Audio409669$17
    implements MetadataListener
{

    final Audio409669 this$0;
    final AudioItem val$item;

    Audio409669$17(Audio409669 audio409669, AudioItem item)
    {
        this$0 = audio409669;
        val$item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        // Dialog 3 is closed before dialog 2 opens with the fields filled in below.
        this$0.removeDialog(3);
        Audio409669.access$4900(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo leaves artist, album and year blank rather than null. The title and
        // description always come from the item.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared on this path.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio409669.access$4700(this$0);
        this$0.showingTrackInfo = true;
        Audio409669.access$5100(this$0);
        // Opened last, so the dialog reads the fields already set above.
        this$0.showDialog(2);
    }
}
