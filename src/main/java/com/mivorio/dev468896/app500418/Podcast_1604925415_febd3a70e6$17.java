/*
 * Runnable that shows dialog 2 for one item without metadata: it removes dialog 3, takes title and
 * description from the item, blanks artist, album, year and shoutcast, and sets showingTrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604925415_febd3a70e6$17
  implements Runnable
{
  final Podcast_1604925415_febd3a70e6 activity;
  final AudioItem item;

  Podcast_1604925415_febd3a70e6$17(Podcast_1604925415_febd3a70e6 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Podcast_1604925415_febd3a70e6.access$4200(activity);
    Podcast_1604925415_febd3a70e6.access$4400(activity);
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Podcast_1604925415_febd3a70e6.access$4000(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
