/*
 * Shows track info for an item when no metadata was found: it removes dialog 3, fills the title
 * and description from the item, sets artist, album, year and shoutcast to empty strings, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

// Use a dummy track info if we didn't find any metadata for the track
final class Podcast_1604927329_147fc183b2$17 implements Runnable
{
	final Podcast_1604927329_147fc183b2 this$0;
	final AudioItem val$item;

	Podcast_1604927329_147fc183b2$17(Podcast_1604927329_147fc183b2 podcast_1604927329_147fc183b2, AudioItem audioitem)
	{
		this$0 = podcast_1604927329_147fc183b2;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Podcast_1604927329_147fc183b2.access$4200(this$0);
		// Here access$4400 runs before the fields are filled, while the metadata listener calls it
		// only after setting showingTrackInfo.
		Podcast_1604927329_147fc183b2.access$4400(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1604927329_147fc183b2.access$4000(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
