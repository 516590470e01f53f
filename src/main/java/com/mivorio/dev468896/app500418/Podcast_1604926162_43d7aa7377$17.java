/*
 * Fallback that opens the same track-info dialog with no metadata. It closes dialog 3, keeps the
 * item's title and description, blanks artist, album, year and shoutcast, then opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926162_43d7aa7377$17 implements Runnable
{
	final AudioItem val$a;
	final Podcast_1604926162_43d7aa7377 owner;

	Podcast_1604926162_43d7aa7377$17(Podcast_1604926162_43d7aa7377 activity, AudioItem item)
	{
		this.owner = activity;
		this.val$a = item;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Podcast_1604926162_43d7aa7377.access$4200(owner);
		// Unlike the metadata path, access$4400 runs before the fields are filled rather than
		// after.
		Podcast_1604926162_43d7aa7377.access$4400(owner);
		owner.trackInfoTitle = val$a.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = val$a.description;
		Podcast_1604926162_43d7aa7377.access$4000(this.owner);
		this.owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
