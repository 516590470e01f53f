/*
 * Metadata callback for one audio item: it removes dialog 3, fills the activity's trackInfo fields
 * from the item and the metadata, sets showingTrackInfo and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925415_febd3a70e6$16
  implements MetadataListener
{
  final Podcast_1604925415_febd3a70e6 activity;
  final AudioItem item;

  Podcast_1604925415_febd3a70e6$16(Podcast_1604925415_febd3a70e6 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    Podcast_1604925415_febd3a70e6.access$4200(activity);
    activity.trackInfoTitle = item.title;
    // A null trackInfo sets artist, album and year to empty strings, so the fields never keep
    // values from an earlier track.
    if (trackInfo != null)
    {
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
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Podcast_1604925415_febd3a70e6.access$4000(activity);
    activity.showingTrackInfo = true;
    Podcast_1604925415_febd3a70e6.access$4400(activity);
    activity.showDialog(2);
  }
}
