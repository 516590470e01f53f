/*
 * Shows track info without metadata. It removes dialog 3, clears the fields and updates the views,
 * then sets the title and description from the item and leaves the other fields empty. Finally it
 * refreshes, marks the track info as showing and opens dialog 2.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924844_949f151757$17

	implements Runnable
{
	final Podcast_1604924844_949f151757 owner;
	final AudioItem item;

	Podcast_1604924844_949f151757$17(Podcast_1604924844_949f151757 owner, AudioItem item)
	{		
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		
		owner.clearTrackInfo();
		owner.updateTrackInfoViews();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
