package com.mivorio.dev468896.app500418;

final class Audio409669$18
    implements Runnable
{

    final Audio409669 this$0;
    final AudioItem val$item;

    Audio409669$18(Audio409669 audio409669, AudioItem item)
    {
        this$0 = audio409669;
        val$item = item;
    }

    @Override
    public final void run()
    {
        // Fallback with no metadata: only the item's title and description are shown, and the
        // other fields are blanked.
        this$0.removeDialog(3);
        Audio409669.access$4900(this$0);
        Audio409669.access$5100(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio409669.access$4700(this$0);
        this$0.showingTrackInfo = true;
        // Opened after every field is set.
        this$0.showDialog(2);
    }
}
