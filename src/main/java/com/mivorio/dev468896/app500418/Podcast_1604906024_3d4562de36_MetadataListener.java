/*
 * Handles loaded metadata for one audio item: closes dialog 3, resets the track-info state, fills
 * the podcast's track fields from the item and the metadata, then refreshes the fields and shows
 * dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604906024_3d4562de36_MetadataListener
  implements MetadataListener
{
  final Podcast_1604906024_3d4562de36 podcast;
  final AudioItem item;

  Podcast_1604906024_3d4562de36_MetadataListener(Podcast_1604906024_3d4562de36 param, AudioItem paramAudioItem)
  {
    this.podcast = param;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.podcast.removeDialog(3);
    Podcast_1604906024_3d4562de36.resetTrackInfoState(this.podcast);
    this.podcast.trackTitle = this.item.title;
    // Null metadata blanks artist, album and year rather than leaving earlier values.
    if (paramTrackInfo != null)
    {
      this.podcast.trackArtist = paramTrackInfo.artist;
      this.podcast.trackAlbum = paramTrackInfo.album;
      this.podcast.trackYear = paramTrackInfo.year;
    }
    else
    {
      this.podcast.trackArtist = "";
      this.podcast.trackAlbum = "";
      this.podcast.trackYear = "";
    }
    // The shoutcast field is always cleared here, and the description always comes from the item,
    // not the metadata.
    this.podcast.trackShoutcast = "";
    this.podcast.trackDescription = this.item.description;
    Podcast_1604906024_3d4562de36.updateTrackInfoFields(this.podcast);
    // The flag is set before the dialog is prepared and shown.
    this.podcast.showingTrackInfo = true;
    Podcast_1604906024_3d4562de36.prepareTrackInfoDialog(this.podcast);
    this.podcast.showDialog(2);
  }
}
