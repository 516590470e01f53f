/*
 * Fills the podcast's track-info fields from the item's title and description, blanks the other
 * fields, and opens dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoRunnable implements Runnable
{
    final Podcast_1604903824_52c04571cf podcast;
    final AudioItem item;

    ShowTrackInfoRunnable(Podcast_1604903824_52c04571cf podcast,
            AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first, and two podcast helpers run before the fields are filled.
        podcast.removeDialog(3);
        Podcast_1604903824_52c04571cf.access$4200(podcast);
        Podcast_1604903824_52c04571cf.access$4400(podcast);
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        Podcast_1604903824_52c04571cf.access$4000(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
