/*
 * Runnable that shows the track-info dialog for one item when no tags are available. It ends the
 * pending lookup and puts the item's own text into the activity's fields. It resets the other
 * fields, so values from an earlier item never show.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926243_7b29bcefda_TrackInfoFallback
  implements Runnable
{
  final Podcast_1604926243_7b29bcefda activity;
  final AudioItem item;
  
  Podcast_1604926243_7b29bcefda_TrackInfoFallback(Podcast_1604926243_7b29bcefda activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  /**
   * Used when no metadata is available. Shows dialog 2 with only the item's title and description,
   * and blanks every other field.
   */
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Clearing metadataLoader and pendingAudioItem marks the lookup as finished on the activity,
    // just as the metadata handler does when it succeeds.
    activity.metadataLoader = null;
    activity.pendingAudioItem = null;
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    // Each newly opened info view starts scrolled to the top.
    activity.infoScrollY = 0;
    // The flag is set before showDialog, so the dialog sees the new state when it is created.
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
