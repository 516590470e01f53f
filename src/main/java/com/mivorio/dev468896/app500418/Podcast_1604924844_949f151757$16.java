/*
 * Metadata callback that removes dialog 3, fills the owner's track-info fields and then shows
 * dialog 2. The title and description come from the item. Artist, album and year come from the
 * metadata, or become empty strings when it is null, and trackInfoShoutcast is always cleared. The
 * fields are set before refreshTrackInfo and updateTrackInfoViews run.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924844_949f151757$16

	implements MetadataListener
{
	final Podcast_1604924844_949f151757 owner;
	final AudioItem item;

	Podcast_1604924844_949f151757$16(Podcast_1604924844_949f151757 owner, AudioItem item)
	{		
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo metadata)
	{
		owner.removeDialog(3);
		
		owner.clearTrackInfo();
		owner.trackInfoTitle = item.title;
		if (metadata != null) {
			owner.trackInfoArtist = metadata.artist;
			owner.trackInfoAlbum = metadata.album;
			owner.trackInfoYear = metadata.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshTrackInfo();
		owner.showingTrackInfo = true;
		owner.updateTrackInfoViews();
		owner.showDialog(2);
	}
}
