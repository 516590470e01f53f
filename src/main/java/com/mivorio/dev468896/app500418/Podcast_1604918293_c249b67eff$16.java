/*
 * Fills the player's track-info fields when metadata for one item arrives, then removes dialog 3
 * and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604918293_c249b67eff$16 implements MetadataListener
{
    final AudioItem item;

    Podcast_1604918293_c249b67eff$16(Podcast_1604918293_c249b67eff player, AudioItem audioItem)
    {
        this$0 = player;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        this$0.removeDialog(3);
        Podcast_1604918293_c249b67eff.prepareTrackInfo(this$0);
        this$0.trackInfoTitle = item.title;
        // A null TrackInfo still leads to the dialog, with empty artist, album and genre. The
        // title and description always come from the item, and the comment is always cleared.
        if (info != null)
        {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoGenre = info.genre;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoGenre = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = item.description;
        Podcast_1604918293_c249b67eff.updateTrackInfoViews(this$0);
        this$0.trackInfoLoaded = true;
        Podcast_1604918293_c249b67eff.refreshTrackInfo(this$0);
        this$0.showDialog(2);
    }

    final Podcast_1604918293_c249b67eff this$0;
}
