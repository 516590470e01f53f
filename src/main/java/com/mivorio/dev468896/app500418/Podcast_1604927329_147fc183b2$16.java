/*
 * Fills the owner's track info fields for one item once its metadata has loaded, then shows dialog
 * 2. It removes dialog 3 first, and the title and description always come from the item, not from
 * the metadata.
 */
package com.mivorio.dev468896.app500418;

// Listener that fills in the track info from the loaded metadata
// and shows the track info dialog
final class Podcast_1604927329_147fc183b2$16 implements MetadataListener
{
	final Podcast_1604927329_147fc183b2 this$0;
	final AudioItem val$item;

	Podcast_1604927329_147fc183b2$16(Podcast_1604927329_147fc183b2 podcast_1604927329_147fc183b2, AudioItem audioitem)
	{
		this$0 = podcast_1604927329_147fc183b2;
		val$item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Podcast_1604927329_147fc183b2.access$4200(this$0);
		this$0.trackInfoTitle = val$item.title;
		// A null TrackInfo leaves artist, album and year as empty strings rather than null, as the
		// no-metadata Runnable also does.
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
		Podcast_1604927329_147fc183b2.access$4000(this$0);
		// The flag is set before access$4400 and dialog 2 run here, whereas the no-metadata
		// Runnable calls access$4400 before filling any field.
		this$0.showingTrackInfo = true;
		Podcast_1604927329_147fc183b2.access$4400(this$0);
		this$0.showDialog(2);
	}
}
