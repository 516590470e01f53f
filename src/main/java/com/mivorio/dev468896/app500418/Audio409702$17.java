package com.mivorio.dev468896.app500418;

/**
 * Fills the activity's track-info fields from the item and any loaded metadata, then closes dialog
 * 3 and shows dialog 2.
 */
final class Audio409702$17
	implements TrackInfoCallback
{

	Audio409702$17(Audio409702 audio409702, AudioItem audioitem)
	{
		activity = audio409702;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Audio409702.access$4900(activity);
		activity.trackInfoTitle = item.title;
		// A null result blanks artist, album and year, so the dialog never keeps values from the
		// previous track.
		if (trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Always cleared here, whatever the metadata holds.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio409702.access$4700(activity);
		activity.showingTrackInfo = true;
		Audio409702.access$5100(activity);
		activity.showDialog(2);
	}

	final Audio409702 activity;
	final AudioItem item;
}
