package com.mivorio.dev468896.app500418;

/**
 * Shows dialog 2 with only the item's title and description, leaving artist, album, year and
 * shoutcast blank, after closing dialog 3.
 */
final class Audio409702$18
	implements Runnable
{

	Audio409702$18(Audio409702 audio409702, AudioItem audioitem)
	{
		activity = audio409702;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio409702.access$4900(activity);
		Audio409702.access$5100(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio409702.access$4700(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio409702 activity;
	final AudioItem item;
}
