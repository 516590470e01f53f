/*
 * Called with loaded metadata: removes dialog 3 and fills the podcast's track-info fields. Title
 * and description come from the item, while artist, album and year come from trackInfo. It then
 * runs the podcast helpers and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoMetadataListener
    implements MetadataListener
{
    final Podcast_1604903824_52c04571cf podcast;
    final AudioItem item;

    TrackInfoMetadataListener(Podcast_1604903824_52c04571cf podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        podcast.removeDialog(3);
        Podcast_1604903824_52c04571cf.access$4200(podcast);
        podcast.trackInfoTitle = item.title;
        // A null trackInfo still opens the dialog, with artist, album and year set to empty
        // strings.
        if(trackInfo != null)
        {
            podcast.trackInfoArtist = trackInfo.artist;
            podcast.trackInfoAlbum = trackInfo.album;
            podcast.trackInfoYear = trackInfo.year;
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The shoutcast field is cleared on both paths, because nothing in trackInfo sets it here.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        Podcast_1604903824_52c04571cf.access$4000(podcast);
        podcast.showingTrackInfo = true;
        Podcast_1604903824_52c04571cf.access$4400(podcast);
        podcast.showDialog(2);
    }
}
