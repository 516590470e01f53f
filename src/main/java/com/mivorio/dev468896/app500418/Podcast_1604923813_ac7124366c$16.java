/*
 * Fills the activity's track-info fields when metadata arrives for the item: the title and
 * description come from the item, while artist, album and year come from the TrackInfo or are
 * blank when it is null; the Shoutcast field is always cleared. It then removes dialog 3, calls
 * the access$ helpers and shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604923813_ac7124366c$16
	implements MetadataListener
{

	Podcast_1604923813_ac7124366c$16(Podcast_1604923813_ac7124366c this$0, AudioItem item)
	{
		activity=this$0;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info)
	{
		activity.removeDialog(3);
		Podcast_1604923813_ac7124366c.access$4200(activity);
		activity.trackInfoTitle = item.title;
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Podcast_1604923813_ac7124366c.access$4000(activity);
		activity.showingTrackInfo = true;
		Podcast_1604923813_ac7124366c.access$4400(activity);
		activity.showDialog(2);
	}

	final Podcast_1604923813_ac7124366c activity;
	final AudioItem item;
}
