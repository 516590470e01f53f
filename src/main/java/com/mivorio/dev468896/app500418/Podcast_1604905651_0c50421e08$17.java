/*
 * Runnable that shows the track-info dialog with only the item's title and description. Artist,
 * album, year and shoutcast are set to empty strings before showingTrackInfo is set and dialog 2
 * opens.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905651_0c50421e08$17
  implements Runnable
{
  final Podcast_1604905651_0c50421e08 podcast;
  final AudioItem item;
  
  Podcast_1604905651_0c50421e08$17(Podcast_1604905651_0c50421e08 paramPodcast_1604905651_0c50421e08, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast_1604905651_0c50421e08;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    // Closes dialog 3 first, as the metadata callback does.
    this.podcast.removeDialog(3);
    Podcast_1604905651_0c50421e08.access$4200(this.podcast);
    Podcast_1604905651_0c50421e08.access$4400(this.podcast);
    this.podcast.trackInfoTitle = this.item.title;
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.description;
    Podcast_1604905651_0c50421e08.access$4000(this.podcast);
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
  }
}
