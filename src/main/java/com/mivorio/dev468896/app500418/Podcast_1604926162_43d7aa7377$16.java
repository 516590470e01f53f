/*
 * Metadata callback for one audio item. It closes dialog 3, fills the activity's trackInfo fields
 * from the item's title and description and from the result's artist, album and year, then marks
 * info as showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926162_43d7aa7377$16 implements MetadataListener
{
	final AudioItem val$a;
	final Podcast_1604926162_43d7aa7377 owner;

	Podcast_1604926162_43d7aa7377$16(Podcast_1604926162_43d7aa7377 activity, AudioItem item)
	{
		this.owner = activity;
		this.val$a = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo result)
	{
		owner.removeDialog(3);
		Podcast_1604926162_43d7aa7377.access$4200(owner);
		owner.trackInfoTitle = val$a.title;
		// A null result still opens the dialog, with empty artist, album and year; the shoutcast
		// field is always blanked.
		if (result != null)
		{
			this.owner.trackInfoArtist = result.artist;
			this.owner.trackInfoAlbum = result.album;
			this.owner.trackInfoYear = result.year;
		}
		else
		{
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = val$a.description;
		Podcast_1604926162_43d7aa7377.access$4000(this.owner);
		this.owner.showingTrackInfo = true;
		Podcast_1604926162_43d7aa7377.access$4400(owner);
		owner.showDialog(2);
	}
}
