/*
 * Shows the track-info dialog for an item without fetched metadata: closes dialog 3, resets state,
 * fills title and description from the item with the other fields blank, then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906024_3d4562de36_ShowInfoRunnable
  implements Runnable
{
  final Podcast_1604906024_3d4562de36 podcast;
  final AudioItem item;

  Podcast_1604906024_3d4562de36_ShowInfoRunnable(Podcast_1604906024_3d4562de36 param, AudioItem paramAudioItem)
  {
    this.podcast = param;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    Podcast_1604906024_3d4562de36.resetTrackInfoState(this.podcast);
    // Unlike the metadata listener, this prepares the dialog before the fields are set and
    // refreshed.
    Podcast_1604906024_3d4562de36.prepareTrackInfoDialog(this.podcast);
    this.podcast.trackTitle = this.item.title;
    this.podcast.trackArtist = "";
    this.podcast.trackAlbum = "";
    this.podcast.trackYear = "";
    this.podcast.trackShoutcast = "";
    this.podcast.trackDescription = this.item.description;
    Podcast_1604906024_3d4562de36.updateTrackInfoFields(this.podcast);
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
  }
}
