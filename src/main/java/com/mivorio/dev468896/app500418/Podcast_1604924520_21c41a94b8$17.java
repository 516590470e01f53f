/*
 * Fallback task bound to one activity and one audio item. It closes dialog 3 and opens dialog 2
 * with only the item's title and description, and it empties the artist, album, year and Shoutcast
 * fields so no values from an earlier track show.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924520_21c41a94b8$17
	implements Runnable
{

	final Podcast_1604924520_21c41a94b8 this$0;
	final AudioItem val$item;

	Podcast_1604924520_21c41a94b8$17(Podcast_1604924520_21c41a94b8 activity, AudioItem audioitem)
	{
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Podcast_1604924520_21c41a94b8.access$4200(this$0);
		Podcast_1604924520_21c41a94b8.access$4400(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1604924520_21c41a94b8.access$4000(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
