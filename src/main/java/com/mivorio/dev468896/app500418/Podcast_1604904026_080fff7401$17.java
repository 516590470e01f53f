/*
 * Fallback that fills the owner's fields from the AudioItem's title and path only, with empty
 * metadata, and shows dialog 2. Unlike the metadata callback, it calls access$4400 before the
 * fields are set and infoLoaded becomes true.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604904026_080fff7401$17 implements Runnable
{
	Podcast_1604904026_080fff7401$17(Podcast_1604904026_080fff7401 podcast_1604904026_080fff7401_, AudioItem audioitem)
	{
		owner = podcast_1604904026_080fff7401_;
		item = audioitem;
	}

	@Override
	public void run()
	{
		owner.removeDialog(3);
		Podcast_1604904026_080fff7401.access$4200(owner);
		Podcast_1604904026_080fff7401.access$4400(owner);
		owner.title = item.title;
		owner.artist = "";
		owner.album = "";
		owner.year = "";
		owner.genre = "";
		owner.path = item.path;
		Podcast_1604904026_080fff7401.access$4000(owner);
		owner.infoLoaded = true;
		owner.showDialog(2);
	}
	
	final AudioItem item;
	final Podcast_1604904026_080fff7401 owner;

}
