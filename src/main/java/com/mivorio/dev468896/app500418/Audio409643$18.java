/*
 * Opens the track-info dialog for the captured AudioItem using only its title and description,
 * leaving artist, album, year and Shoutcast empty, after closing dialog 3.
 */
package com.mivorio.dev468896.app500418;

final class Audio409643$18
    implements Runnable
{

    final Audio409643 this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.resetTrackInfoFields();
        // Unlike the metadata listener, this clears the selection before filling the fields.
        this$0.clearTrackInfoSelection();
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audio409643$18(Audio409643 audio409643, AudioItem audioitem)
    {
        this$0 = audio409643;
        item = audioitem;
    }
}
