/*
 * When metadata for the captured AudioItem arrives, closes dialog 3, resets and fills the screen's
 * track-info fields from the item and the TrackInfo, refreshes the views, and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Audio409643$17
    implements MetadataListener
{

    final Audio409643 this$0;
    final AudioItem item;

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.resetTrackInfoFields();
        this$0.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year set to empty
        // strings.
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
        // The Shoutcast field is always empty here, and the description comes from the item, not
        // from the metadata.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.clearTrackInfoSelection();
        this$0.showDialog(2);
    }

    Audio409643$17(Audio409643 audio409643, AudioItem audioitem)
    {
        this$0 = audio409643;
        item = audioitem;
    }
}
