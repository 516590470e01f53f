/*
 * Metadata callback bound to one activity and one audio item: it closes dialog 3, fills the
 * activity's track-info fields from the item and the loaded TrackInfo, and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924520_21c41a94b8$16
	implements MetadataListener
{

	final Podcast_1604924520_21c41a94b8 this$0;
	final AudioItem val$item;

	Podcast_1604924520_21c41a94b8$16(Podcast_1604924520_21c41a94b8 activity, AudioItem audioitem)
	{
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Podcast_1604924520_21c41a94b8.access$4200(this$0);
		this$0.trackInfoTitle = val$item.title;
		// A null TrackInfo leaves artist, album and year empty, so dialog 2 still opens, showing
		// only the item's title and description.
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Podcast_1604924520_21c41a94b8.access$4000(this$0);
		this$0.showingTrackInfo = true;
		Podcast_1604924520_21c41a94b8.access$4400(this$0);
		this$0.showDialog(2);
	}
}
