/*
 * Runnable that swaps dialog 3 for dialog 2, filled from the audio item alone: title and
 * description come from the item, and artist, album, year and the shoutcast field are set to empty
 * strings.
 */
package com.mivorio.dev468896.app500418;

final class ShowTrackInfoTask implements Runnable
{
  final Podcast_1604924642_020238251e activity;
  final AudioItem item;
  
  ShowTrackInfoTask(final Podcast_1604924642_020238251e activity, final AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Podcast_1604924642_020238251e.resetTrackInfo(activity);
    Podcast_1604924642_020238251e.prepareTrackInfoDialog(activity);

	activity.trackInfoTitle = item.title;
	activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoShoutcast = "";
	activity.trackInfoDescription = item.description;

	Podcast_1604924642_020238251e.refreshTrackInfoViews(activity);
	activity.showingTrackInfo = true;
    // The views are refreshed and showingTrackInfo is set before dialog 2 is shown.
    activity.showDialog(2);
  }
}
