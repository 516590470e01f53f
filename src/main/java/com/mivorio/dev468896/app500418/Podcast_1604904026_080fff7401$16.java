/*
 * Metadata callback for one AudioItem. It removes dialog 3, fills the owner's track fields, marks
 * the info loaded, and then shows dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604904026_080fff7401$16 implements MetadataListener
{
	Podcast_1604904026_080fff7401$16(Podcast_1604904026_080fff7401 podcast_1604904026_080fff7401_, AudioItem audioitem)
	{
		owner = podcast_1604904026_080fff7401_;
		item = audioitem;
	}

	@Override
	public void onMetadataLoaded(TrackInfo info)
	{
		owner.removeDialog(3);
		Podcast_1604904026_080fff7401.access$4200(owner);
		owner.title = item.title;
		// A null info still completes: artist, album and year become empty strings, so no values
		// are left over from an earlier track.
		if (info != null)
		{
			owner.artist = info.artist;
			owner.album = info.album;
			owner.year = info.year;
		}
		else
		{
			owner.artist = "";
			owner.album = "";
			owner.year = "";
		}
		owner.genre = "";
		owner.path = item.path;
		Podcast_1604904026_080fff7401.access$4000(owner);
		owner.infoLoaded = true;
		Podcast_1604904026_080fff7401.access$4400(owner);
		owner.showDialog(2);
	}
	
	final AudioItem item;
	final Podcast_1604904026_080fff7401 owner;

}
