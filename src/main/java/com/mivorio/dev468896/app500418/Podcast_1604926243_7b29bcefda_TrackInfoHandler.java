/*
 * Finishes a metadata lookup for one item. It closes dialog 3, copies the tags into the activity's
 * track-info fields and opens dialog 2. The field sequence matches the fallback runnable, but here
 * artist, album and year come from the tags when there are any.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926243_7b29bcefda_TrackInfoHandler
  implements MetadataListener
{
  final Podcast_1604926243_7b29bcefda activity;
  final AudioItem item;
  
  Podcast_1604926243_7b29bcefda_TrackInfoHandler(Podcast_1604926243_7b29bcefda activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    activity.metadataLoader = null;
    // The title always comes from the item, never from the file's title tag.
    activity.trackInfoTitle = item.title;
    if (trackInfo != null)
    {
      // Individual tags may still be null here, because TrackInfo keeps missing tags null. Only a
      // null trackInfo as a whole gives empty strings.
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // No lookup path fills the shoutcast field, so it is always blank here.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.infoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.pendingAudioItem = null;
    activity.showDialog(2);
  }
}
