/*
 * Fills the owner's track info fields once metadata arrives and then opens dialog 2 in place of
 * dialog 3. Title and description come from the audio item, artist, album and year from the
 * result, and shoutcast is cleared.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924439_126a0fc2c3$16 implements MetadataListener
{
	final Podcast_1604924439_126a0fc2c3 owner;
	final AudioItem item;
	Podcast_1604924439_126a0fc2c3$16(final Podcast_1604924439_126a0fc2c3 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}	
	
	@Override
	public void onMetadataLoaded(TrackInfo result)
	{				
		owner.removeDialog(3);		 				
		Podcast_1604924439_126a0fc2c3.access$4200(owner);
				
		owner.infoTitle = item.title;
				
		// A null result leaves artist, album and year as empty strings rather than null.
		if(result != null)
		{
			owner.infoArtist = result.artist;
			owner.infoAlbum = result.album;
			owner.infoYear = result.year;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
				
		owner.infoShoutcast = "";
		owner.infoDescription = item.description;						
		Podcast_1604924439_126a0fc2c3.access$4000(owner);
				
		owner.showingTrackInfo = true;
		Podcast_1604924439_126a0fc2c3.access$4400(owner);						
		owner.showDialog(2);								  
	}
}
