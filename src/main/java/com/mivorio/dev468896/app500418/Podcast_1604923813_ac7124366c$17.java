/*
 * Runnable that shows the track-info dialog for an item without metadata: only the title and
 * description are set from the item and the other fields are blanked. Unlike the metadata
 * listener, it calls access$4400 before filling the fields.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923813_ac7124366c$17
	implements Runnable
{

	Podcast_1604923813_ac7124366c$17(Podcast_1604923813_ac7124366c this$0, AudioItem item)
	{
		activity=this$0;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Podcast_1604923813_ac7124366c.access$4200(activity);
		Podcast_1604923813_ac7124366c.access$4400(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604923813_ac7124366c.access$4000(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Podcast_1604923813_ac7124366c activity;
	final AudioItem item;
}
