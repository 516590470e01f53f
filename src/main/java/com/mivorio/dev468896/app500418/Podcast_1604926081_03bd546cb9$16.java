/*
 * A metadata callback that fills the outer activity's track-info fields for one track and then
 * shows dialog 2. Before that it removes dialog 3 and calls access$4200. The title and description
 * always come from the track itself. Artist, album and year come from the loaded metadata.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926081_03bd546cb9$16
    implements MetadataListener
{

    final Podcast_1604926081_03bd546cb9 this$0;
    final AudioItem val$track;

    Podcast_1604926081_03bd546cb9$16(Podcast_1604926081_03bd546cb9 podcast_1604926081_03bd546cb9, AudioItem audioitem)
    {
        this$0 = podcast_1604926081_03bd546cb9;
        val$track = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Podcast_1604926081_03bd546cb9.access$4200(this$0);
        this$0.trackInfoTitle = val$track.title;
        // A null result blanks artist, album and year, so values left from an earlier track never
        // show for this one.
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
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$track.description;
        Podcast_1604926081_03bd546cb9.access$4000(this$0);
        // Unlike the Runnable in $17, this callback calls access$4400 only after the fields are
        // filled and showingTrackInfo is set.
        this$0.showingTrackInfo = true;
        Podcast_1604926081_03bd546cb9.access$4400(this$0);
        this$0.showDialog(2);
    }
}
