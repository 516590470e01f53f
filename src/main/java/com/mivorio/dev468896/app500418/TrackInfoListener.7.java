/*
 * Metadata callback for one audio item that dismisses dialog 3 and shows dialog 2. It combines the
 * item's title and description with artist, album and year from the loaded TrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class TrackInfoListener implements MetadataListener
{
  final Podcast_1604924642_020238251e activity;
  final AudioItem item;
  
  TrackInfoListener(final Podcast_1604924642_020238251e activity, final AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(final TrackInfo trackInfo)
  {
	activity.removeDialog(3);
    Podcast_1604924642_020238251e.resetTrackInfo(activity);

	activity.trackInfoTitle = item.title;

	// A null TrackInfo still leads to the dialog, with artist, album and year set to empty
	// strings.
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

	Podcast_1604924642_020238251e.refreshTrackInfoViews(activity);
	activity.showingTrackInfo = true;
	// Unlike ShowTrackInfoTask, the dialog is prepared after the views are refreshed, just before
	// it is shown.
	Podcast_1604924642_020238251e.prepareTrackInfoDialog(activity);
    activity.showDialog(2);
  }
}
