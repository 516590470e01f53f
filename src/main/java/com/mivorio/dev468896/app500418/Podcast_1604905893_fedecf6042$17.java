/*
 * Shows dialog 2 for one audio item using only its title and description, clearing the artist,
 * album, year and Shoutcast fields. It matches the null-track path of the metadata callback,
 * except that setTrackInfoView runs before the fields are filled instead of after showTrackInfo.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905893_fedecf6042$17
	implements Runnable
{

	Podcast_1604905893_fedecf6042$17(Podcast_1604905893_fedecf6042 activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearUpdateEvents();
		owner.setTrackInfoView();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.showTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

	final Podcast_1604905893_fedecf6042 owner;
	final AudioItem item;
}
