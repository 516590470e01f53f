/*
 * Fills the activity's track-info fields once metadata for one audio item arrives, then shows
 * dialog 2. Title and description come from the item; artist, album and year come from the track,
 * or are blank when it is null. The Shoutcast field is always cleared, and dialog 3 is removed
 * first.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604905893_fedecf6042$16
	implements MetadataListener
{

	Podcast_1604905893_fedecf6042$16(Podcast_1604905893_fedecf6042 activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo track)
	{
		owner.removeDialog(3);
		owner.clearUpdateEvents();
		owner.trackInfoTitle = item.title;
		if(track != null)
		{
			owner.trackInfoArtist = track.artist;
			owner.trackInfoAlbum = track.album;
			owner.trackInfoYear = track.year;
		} else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.showTrackInfo();
		owner.showingTrackInfo = true;
		owner.setTrackInfoView();
		owner.showDialog(2);
	}

	final Podcast_1604905893_fedecf6042 owner;
	final AudioItem item;
}
