/*
 * A Runnable that shows dialog 2 for one track without metadata. It takes the title and
 * description from the track and blanks artist, album, year and the shoutcast field, then removes
 * dialog 3 first.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926081_03bd546cb9$17
    implements Runnable
{

    final Podcast_1604926081_03bd546cb9 this$0;
    final AudioItem val$track;

    Podcast_1604926081_03bd546cb9$17(Podcast_1604926081_03bd546cb9 podcast_1604926081_03bd546cb9, AudioItem audioitem)
    {
        this$0 = podcast_1604926081_03bd546cb9;
        val$track = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Podcast_1604926081_03bd546cb9.access$4200(this$0);
        // Here access$4400 runs before any track-info field is assigned, the reverse of the order
        // in the $16 metadata callback.
        Podcast_1604926081_03bd546cb9.access$4400(this$0);
        this$0.trackInfoTitle = val$track.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$track.description;
        Podcast_1604926081_03bd546cb9.access$4000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
