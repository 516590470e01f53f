/*
 * Shows dialog 2 for an item without metadata: it removes dialog 3, fills title and description
 * from the item, and blanks artist, album, year and shoutcast. Unlike the metadata callback,
 * access$4400 runs before the fields are set.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604924439_126a0fc2c3$17 implements Runnable
{
	final Podcast_1604924439_126a0fc2c3 owner;
	final AudioItem item;
	Podcast_1604924439_126a0fc2c3$17(final Podcast_1604924439_126a0fc2c3 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}	
	
	@Override
	public void run()
	{		
		owner.removeDialog(3);		 				
		Podcast_1604924439_126a0fc2c3.access$4200(owner);
		Podcast_1604924439_126a0fc2c3.access$4400(owner);
				
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";				
		owner.infoShoutcast = "";
		owner.infoDescription = item.description;						
		Podcast_1604924439_126a0fc2c3.access$4000(owner);
								
		owner.showingTrackInfo = true;				
		owner.showDialog(2);
	}
}
