/*
 * Callback run when metadata loads for one audio item. It closes dialog 3 and fills the podcast's
 * track-info fields: title and description come from the item, and artist, album and year come
 * from the TrackInfo. It then sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905651_0c50421e08$16
  implements MetadataListener
{
  final Podcast_1604905651_0c50421e08 podcast;
  final AudioItem item;
  
  Podcast_1604905651_0c50421e08$16(Podcast_1604905651_0c50421e08 paramPodcast_1604905651_0c50421e08, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast_1604905651_0c50421e08;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.podcast.removeDialog(3);
    Podcast_1604905651_0c50421e08.access$4200(this.podcast);
    this.podcast.trackInfoTitle = this.item.title;
    // A null TrackInfo still shows the dialog, with empty strings in place of artist, album and
    // year.
    if (paramTrackInfo != null)
    {
      this.podcast.trackInfoArtist = paramTrackInfo.artist;
      this.podcast.trackInfoAlbum = paramTrackInfo.album;
      this.podcast.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    // The shoutcast field is cleared each time so the previous value is not shown.
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.description;
    Podcast_1604905651_0c50421e08.access$4000(this.podcast);
    this.podcast.showingTrackInfo = true;
    Podcast_1604905651_0c50421e08.access$4400(this.podcast);
    this.podcast.showDialog(2);
  }
}
