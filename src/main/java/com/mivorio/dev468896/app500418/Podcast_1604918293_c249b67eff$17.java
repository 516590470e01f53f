/*
 * Shows the track-info dialog for one item without metadata. Dialog 3 is removed, the title and
 * description come from the item, and artist, album, genre and comment are set to empty strings
 * before dialog 2 is shown.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918293_c249b67eff$17 implements Runnable
{
    final AudioItem item;

    Podcast_1604918293_c249b67eff$17(Podcast_1604918293_c249b67eff player, AudioItem audioItem)
    {
        this$0 = player;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Podcast_1604918293_c249b67eff.prepareTrackInfo(this$0);
        Podcast_1604918293_c249b67eff.refreshTrackInfo(this$0);
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoGenre = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = item.description;
        Podcast_1604918293_c249b67eff.updateTrackInfoViews(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }

    final Podcast_1604918293_c249b67eff this$0;
}
